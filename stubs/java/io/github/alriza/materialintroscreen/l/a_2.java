// Stand-in for the intro library io.github.alriza.materialintroscreen: a per-page view
// translation listener. It gets a slide's view and how much of that slide is shown
// (1 = fully in place, 0 = scrolled out).
package io.github.alriza.materialintroscreen.l;

import android.view.View;

public interface a_2 {
    void a(View view, float shown);
}
