package com.qq.e.comm.plugin.base.widget.toast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TipViewTest {

    @Test
    public void showFadesInStaysItsTimeAndEndsGone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TipView tip = new TipView(activity, "Reward received");
        activity.setContentView(tip, new FrameLayout.LayoutParams(400, 300));
        ImageView icon = (ImageView) tip.getChildAt(0);
        TextView message = (TextView) tip.getChildAt(1);
        assertEquals("Reward received", message.getText().toString());
        assertEquals(true, icon.getDrawable() != null);

        tip.show(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(1f, message.getAlpha(), 0f);
        assertEquals(165, tip.getBackground().getAlpha());
        assertEquals(1f, tip.getScaleX(), 0f);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(1f, tip.getAlpha(), 0f);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(0f, tip.getAlpha(), 0f);
    }
}
