// Stand-in for the intro library io.github.alriza.materialintroscreen: a page-selected listener.
package io.github.alriza.materialintroscreen.m;

public interface c {
    void a(int position);
}
