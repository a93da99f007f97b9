// Stand-in for the intro library io.github.alriza.materialintroscreen: the translations of the
// button row. The page listener fan-out (ViewBehavioursOnPageChangeListener) calls
// enterTranslate(offset) while the first page scrolls, exitTranslate(offset) on the last page and
// defaultTranslate(offset) on any other; the forward button (ForwardClickListener) calls
// forwardClicked() before moving on. Every method does nothing unless overridden.
package io.github.alriza.materialintroscreen.animations;

public abstract class ViewTranslationWrapper {
    public void forwardClicked() {
    }

    public void defaultTranslate(float offset) {
    }

    public void enterTranslate(float offset) {
    }

    public void exitTranslate(float offset) {
    }
}
