package io.github.alriza.materialintroscreen.m;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans pager callbacks out to three listener lists. Each list is called in the order listeners
 * were added, and a listener added twice is called twice.
 */
public class e implements io.github.alriza.materialintroscreen.widgets.a_2.j {
    private List<c> c = new ArrayList();
    private List<io.github.alriza.materialintroscreen.l.b_2> d = new ArrayList();
    private List<b_2> e = new ArrayList();
    private final io.github.alriza.materialintroscreen.k.a_2 b;

    public e(io.github.alriza.materialintroscreen.k.a_2 pager) {
        this.b = pager;
    }

    public e a(c listener) {
        this.c.add(listener);
        return this;
    }

    public e a(io.github.alriza.materialintroscreen.l.b_2 listener) {
        this.d.add(listener);
        return this;
    }

    public e a(b_2 itemListener) {
        this.e.add(itemListener);
        return this;
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
        // Each offset goes to exactly one of three calls: page 0, a page for which b.c(position)
        // holds, or any other page. Page 0 is tested first, so it wins when both tests match.
        if (c(position)) {
            for (io.github.alriza.materialintroscreen.l.b_2 listener : this.d) {
                listener.b(positionOffset);
            }
        } else if (this.b.c(position)) {
            for (io.github.alriza.materialintroscreen.l.b_2 listener2 : this.d) {
                listener2.c(positionOffset);
            }
        } else {
            for (io.github.alriza.materialintroscreen.l.b_2 listener22 : this.d) {
                listener22.a(positionOffset);
            }
        }
        // Item listeners get every scroll update, whatever the page.
        for (b_2 listener23 : this.e) {
            listener23.a(position, positionOffset);
        }
    }

    @Override
    public void a(int position) {
        for (c listener : this.c) {
            listener.a(position);
        }
    }

    private boolean c(int position) {
        return position == 0;
    }

    @Override
    public void b(int state) {
    }
}
