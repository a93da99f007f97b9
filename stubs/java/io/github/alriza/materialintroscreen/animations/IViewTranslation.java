// Stand-in for the intro library io.github.alriza.materialintroscreen: a per-page view
// translation. It gets a slide's view and how much of that slide is shown
// (1 = fully in place, 0 = scrolled out).
package io.github.alriza.materialintroscreen.animations;

import android.view.View;

public interface IViewTranslation {
    void translate(View view, float shown);
}
