// Stand-in for the intro library io.github.alriza.materialintroscreen: the pager adapter that
// holds the slides in the order they were added.
package io.github.alriza.materialintroscreen.k;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import io.github.alriza.materialintroscreen.j;

public class a_2 extends FragmentPagerAdapter {
    private final List<j> slides = new ArrayList<j>();

    public a_2(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /** Adds a slide at the end. */
    public void a(j slide) {
        slides.add(slide);
        notifyDataSetChanged();
    }

    /** The slide at this index. */
    public j b(int index) {
        return slides.get(index);
    }

    /** True when the index is the last page. */
    public boolean c(int index) {
        return index == slides.size() - 1;
    }

    @Override
    public Fragment getItem(int position) {
        return slides.get(position);
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a restart the fragment manager hands back the restored slide; keep that one, so
        // b(int) always returns the slide that is on screen.
        Object item = super.instantiateItem(container, position);
        if (item instanceof j) {
            slides.set(position, (j) item);
        }
        return item;
    }
}
