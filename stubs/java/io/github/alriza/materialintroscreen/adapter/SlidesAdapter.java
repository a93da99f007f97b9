// Stand-in for the intro library io.github.alriza.materialintroscreen: the pager adapter that
// holds the slides in the order they were added.
package io.github.alriza.materialintroscreen.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import io.github.alriza.materialintroscreen.SlideFragment;

public class SlidesAdapter extends FragmentPagerAdapter {
    private final List<SlideFragment> slides = new ArrayList<SlideFragment>();

    public SlidesAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /** Adds a slide at the end. */
    public void addItem(SlideFragment slide) {
        slides.add(slide);
        notifyDataSetChanged();
    }

    @Override
    public SlideFragment getItem(int position) {
        return slides.get(position);
    }

    public boolean isLastSlide(int position) {
        return position == slides.size() - 1;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a restart the fragment manager hands back the restored slide; keep that one, so
        // getItem(int) always returns the slide that is on screen.
        Object item = super.instantiateItem(container, position);
        if (item instanceof SlideFragment) {
            slides.set(position, (SlideFragment) item);
        }
        return item;
    }
}
