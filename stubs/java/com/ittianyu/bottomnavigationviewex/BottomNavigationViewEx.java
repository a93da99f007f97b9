// Stand-in for the outside library com.ittianyu.bottomnavigationviewex: a BottomNavigationView
// with switches for shifting and per-item icon and text tints, done through the view's public
// API. The animation switch is only kept.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationViewEx extends BottomNavigationView {
    private boolean animation = true;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Enables the item animation (the flag is only kept). */
    public BottomNavigationViewEx enableAnimation(boolean enabled) {
        animation = enabled;
        return this;
    }

    /** Shifting mode: only the selected item shows its label; off, every label shows. */
    public BottomNavigationViewEx enableShiftingMode(boolean enabled) {
        setLabelVisibilityMode(enabled
                ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        return this;
    }

    /** Item shifting: the selected item moves sideways. */
    public BottomNavigationViewEx enableItemShiftingMode(boolean enabled) {
        setItemHorizontalTranslationEnabled(enabled);
        return this;
    }

    /** Icon tint of the item at this index. */
    public BottomNavigationViewEx setIconTintList(int index, ColorStateList tint) {
        BottomNavigationItemView item = item(index);
        if (item != null) {
            item.setIconTintList(tint);
        }
        return this;
    }

    /** Text tint of the item at this index. */
    public BottomNavigationViewEx setTextTintList(int index, ColorStateList tint) {
        BottomNavigationItemView item = item(index);
        if (item != null) {
            item.setTextColor(tint);
        }
        return this;
    }

    private BottomNavigationItemView item(int index) {
        // The menu view is a child of this view; its children are the items in menu order.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BottomNavigationMenuView) {
                ViewGroup menuView = (ViewGroup) child;
                if (index < 0 || index >= menuView.getChildCount()) {
                    return null;
                }
                View item = menuView.getChildAt(index);
                return item instanceof BottomNavigationItemView
                        ? (BottomNavigationItemView) item : null;
            }
        }
        return null;
    }
}
