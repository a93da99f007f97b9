/*
 * Relays ViewPager page-change callbacks to three lists that callers fill through chainable
 * register methods. On each scroll, every translation wrapper gets one of enter, exit or default
 * translation, chosen by the position, and then every scrolled listener gets the raw position and
 * offset. On each selection, every selected listener gets the new position. All three lists run in
 * registration order. Scroll-state changes are ignored.
 */
package io.github.alriza.materialintroscreen.listeners;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import io.github.alriza.materialintroscreen.adapter.SlidesAdapter;
import io.github.alriza.materialintroscreen.animations.ViewTranslationWrapper;

public class ViewBehavioursOnPageChangeListener implements ViewPager.OnPageChangeListener {
    private List<IPageSelectedListener> pageSelectedListeners = new ArrayList();
    private List<ViewTranslationWrapper> viewTranslationWrappers = new ArrayList();
    private List<IPageScrolledListener> pageScrolledListeners = new ArrayList();
    /**
     * Used only to ask whether a position is the last slide.
     */
    private final SlidesAdapter adapter;

    public ViewBehavioursOnPageChangeListener(SlidesAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Returns this so registrations chain, e.g. new
     * ViewBehavioursOnPageChangeListener(adapter).registerPageSelectedListener(a).registerOnPageScrolled(b);
     * duplicates are not checked, so a listener added twice is called twice.
     */
    public ViewBehavioursOnPageChangeListener registerPageSelectedListener(IPageSelectedListener listener) {
        this.pageSelectedListeners.add(listener);
        return this;
    }

    public ViewBehavioursOnPageChangeListener registerViewTranslationWrapper(ViewTranslationWrapper wrapper) {
        this.viewTranslationWrappers.add(wrapper);
        return this;
    }

    public ViewBehavioursOnPageChangeListener registerOnPageScrolled(IPageScrolledListener listener) {
        this.pageScrolledListeners.add(listener);
        return this;
    }

    /**
     * ViewPager passes the index of the leftmost visible page and an offset in [0, 1) toward the
     * next page.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Each offset goes to exactly one of three calls: page 0, the last page, or any other
        // page. Page 0 is tested first, so it wins when both tests match.
        if (isFirstSlide(position)) {
            for (ViewTranslationWrapper wrapper : this.viewTranslationWrappers) {
                wrapper.enterTranslate(positionOffset);
            }
        } else if (this.adapter.isLastSlide(position)) {
            for (ViewTranslationWrapper wrapper : this.viewTranslationWrappers) {
                wrapper.exitTranslate(positionOffset);
            }
        } else {
            for (ViewTranslationWrapper wrapper : this.viewTranslationWrappers) {
                wrapper.defaultTranslate(positionOffset);
            }
        }
        // Runs after the wrappers on every scroll, whichever translation branch was taken.
        for (IPageScrolledListener listener : this.pageScrolledListeners) {
            listener.pageScrolled(position, positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (IPageSelectedListener listener : this.pageSelectedListeners) {
            listener.pageSelected(position);
        }
    }

    private boolean isFirstSlide(int position) {
        return position == 0;
    }

    /**
     * Scroll-state changes go to no listener.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
