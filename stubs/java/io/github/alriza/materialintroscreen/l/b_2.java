// Stand-in for the intro library io.github.alriza.materialintroscreen: a listener for the button
// row. The page listener fan-out (m.e) calls b(offset) while the first page scrolls, c(offset) on
// the last page and a(offset) on any other; the forward button (m.f.a_2) calls a() before moving
// on. Every method does nothing unless overridden.
package io.github.alriza.materialintroscreen.l;

public abstract class b_2 {
    /** The forward button was clicked; called before the activity moves on. */
    public void a() {
    }

    /** A middle page scrolled by this offset. */
    public void a(float offset) {
    }

    /** The first page scrolled by this offset. */
    public void b(float offset) {
    }

    /** The last page scrolled by this offset. */
    public void c(float offset) {
    }
}
