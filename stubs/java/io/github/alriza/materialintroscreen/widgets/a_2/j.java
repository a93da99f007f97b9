// Stand-in for the intro library io.github.alriza.materialintroscreen: its pager's page listener
// (scrolled, selected, scroll state changed), the same three events as
// ViewPager.OnPageChangeListener.
package io.github.alriza.materialintroscreen.widgets.a_2;

public interface j {
    void a(int position, float positionOffset, int positionOffsetPixels);

    void a(int position);

    void b(int state);
}
