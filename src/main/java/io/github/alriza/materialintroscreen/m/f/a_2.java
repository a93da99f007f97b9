package io.github.alriza.materialintroscreen.m.f;

import android.view.View;

import io.github.alriza.materialintroscreen.l.b_2;

public class a_2 implements View.OnClickListener {
    private final io.github.alriza.materialintroscreen.a_2 b;
    private final b_2 c;

    public a_2(io.github.alriza.materialintroscreen.a_2 activity, b_2 listener) {
        this.b = activity;
        this.c = listener;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before the activity's q(), so it acts while the state is still as it
        // was before q().
        this.c.a();
        this.b.q();
    }
}
