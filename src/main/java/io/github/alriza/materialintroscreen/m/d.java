package io.github.alriza.materialintroscreen.m;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import io.github.alriza.materialintroscreen.h;
import io.github.alriza.materialintroscreen.j;

/**
 * Keeps one button in step with the current page. A pending permission request on the page wins
 * over a configured button. With neither, the button fades out.
 */
public class d implements c {
    private Button a;
    private io.github.alriza.materialintroscreen.k.a_2 b;
    private SparseArray<io.github.alriza.materialintroscreen.b_2> c_3;

    public d(Button button, io.github.alriza.materialintroscreen.k.a_2 pager,
            SparseArray<io.github.alriza.materialintroscreen.b_2> buttonConfigs) {
        this.a = button;
        this.b = pager;
        this.c_3 = buttonConfigs;
    }

    /**
     * True only when a config exists at this index and j.b accepts its text.
     */
    private boolean b(int index) {
        return this.c_3.get(index) != null && j.b(this.c_3.get(index).b());
    }

    @Override
    public void a(int index) {
        final j screen = this.b.b(index);
        if (screen.q0()) {
            a(screen);
            this.a.setText(screen.f().getString(h.grant_permissions));
            this.a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    screen.l0();
                }
            });
        } else if (b(index)) {
            a(screen);
            this.a.setText(this.c_3.get(index).b());
            this.a.setOnClickListener(this.c_3.get(index).a());
        } else if (this.a.getVisibility() != 4) {
            this.a.startAnimation(AnimationUtils.loadAnimation(screen.m(),
                    io.github.alriza.materialintroscreen.c.fade_out));
            this.a.setVisibility(4);
        }
    }

    private void a(j screen) {
        // 0 is View.VISIBLE. Fading in only from another state keeps the animation from
        // restarting. When screen.f() is null the button still shows, just without the fade.
        if (this.a.getVisibility() != 0) {
            this.a.setVisibility(0);
            if (screen.f() != null) {
                this.a.startAnimation(AnimationUtils.loadAnimation(screen.f(),
                        io.github.alriza.materialintroscreen.c.fade_in));
            }
        }
    }
}
