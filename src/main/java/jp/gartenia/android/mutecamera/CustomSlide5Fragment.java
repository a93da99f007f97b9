/*
 * Builds an intro slide from fragment_custom_slide5 and reports its colors through backgroundColor
 * and buttonsColor as resource ids from the fifth_slide set, not as resolved color values, which
 * the SlideFragment base class expects.
 */
package jp.gartenia.android.mutecamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.github.alriza.materialintroscreen.SlideFragment;

public class CustomSlide5Fragment extends SlideFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_slide5, container, false);
    }

    @Override
    public int backgroundColor() {
        return R.color.fifth_slide_background;
    }

    @Override
    public int buttonsColor() {
        return R.color.fifth_slide_buttons;
    }

}
