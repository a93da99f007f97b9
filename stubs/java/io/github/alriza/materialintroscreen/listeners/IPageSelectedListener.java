// Stand-in for the intro library io.github.alriza.materialintroscreen: a page-selected listener.
package io.github.alriza.materialintroscreen.listeners;

public interface IPageSelectedListener {
    void pageSelected(int position);
}
