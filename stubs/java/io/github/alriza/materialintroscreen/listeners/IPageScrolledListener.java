// Stand-in for the intro library io.github.alriza.materialintroscreen: a page-scrolled listener
// (the page at the left edge and the offset towards the next page, 0 to 1).
package io.github.alriza.materialintroscreen.listeners;

public interface IPageScrolledListener {
    void pageScrolled(int position, float offset);
}
