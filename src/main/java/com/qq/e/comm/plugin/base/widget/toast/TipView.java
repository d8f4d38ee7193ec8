/*
 * Builds a vertical, round-cornered black panel with an icon above at most two lines of white
 * text, and animates it in and out as a short-lived tip. The constructor lays out the children
 * once. show then fades the background, icon and text in while scaling the panel up. When that 300
 * ms set ends, it schedules dismissDelayed, which after the caller's delay shrinks, fades and
 * slides the panel away and then sets it GONE. The background drawable and the two child views are
 * created in buildLayout and animated later by show.
 */
package com.qq.e.comm.plugin.base.widget.toast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.comm.plugin.util.DensityUtil;
import com.qq.e.comm.plugin.util.ImageUtil;
import com.qq.e.comm.util.GDTLogger;
import com.qq.e.comm.util.RoundRectUtil;

public class TipView extends LinearLayout {


    /**
     * Used only while building the layout, to create child views and convert dp sizes.
     */
    private final Context context;
    private ImageView iconView;
    private TextView messageView;
    /**
     * Held separately so show can animate the drawable's own alpha without changing the view's
     * alpha, which the dismiss animation later reads as its starting value.
     */
    private Drawable background;

    /**
     * Any exception or error while building the layout is logged and swallowed, so the view is
     * still created, possibly with only some of its children added.
     */
    public TipView(Context context, String msg) {
        super(context);

        this.context = context;

        try {
            buildLayout(msg);
        } catch (Throwable e) {
            GDTLogger.e(e.getMessage());
        }
    }


    private void buildLayout(String msg) {

        setOrientation(LinearLayout.VERTICAL);
        // Black rounded-rect background with a 10 dp corner radius; show later drives its alpha up
        // to 165 out of 255, roughly 65% opacity.
        background = RoundRectUtil.createRoundRectDrawable(DensityUtil.dpToPx(context, 10),
                Color.BLACK, 255);
        setBackgroundDrawable(background);

        iconView = new ImageView(context);
        // The bitmap is decoded from the string returned by getIconData, which a subclass can
        // override to supply a different image.
        iconView.setImageBitmap(ImageUtil.decodeBitmap(getIconData()));
        // A 48 dp square icon, centered horizontally and placed 45 dp below the panel's top edge.
        int size = DensityUtil.dpToPx(context, 48);
        LayoutParams iconViewLP = new LayoutParams(size, size);
        iconViewLP.gravity = Gravity.CENTER_HORIZONTAL;
        iconViewLP.topMargin = DensityUtil.dpToPx(context, 45);
        addView(iconView, iconViewLP);

        messageView = new TextView(context);
        messageView.setText(msg);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Adds 2 dp of extra space between lines with a multiplier of 1, so each line is the
        // font's own height plus 2 dp.
        messageView.setLineSpacing(DensityUtil.dpToPx(context, 2), 1);
        // Width is fixed at 6 ems and text is capped at two lines, so a longer message is cut off
        // with an ellipsis at the end of the second line.
        messageView.setMaxLines(2);
        messageView.setEms(6);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams labelViewLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        labelViewLP.gravity = Gravity.CENTER_HORIZONTAL;
        labelViewLP.topMargin = DensityUtil.dpToPx(context, 19);
        labelViewLP.leftMargin = DensityUtil.dpToPx(context, 15);
        // Mirrors the 15 dp left margin so the text block stays centered.
        labelViewLP.rightMargin = labelViewLP.leftMargin;
        addView(messageView, labelViewLP);


    }

    /**
     * The duration, in milliseconds, is how long the tip stays fully shown after the 300 ms entry
     * animation. For example, show(2000) starts dismissing at about 2300 ms, and the view turns
     * GONE at about 2600 ms. Setup errors are logged, not thrown.
     */
    public void show(final long duration) {
        try {
            // Drives the Drawable's int alpha property and stops at 165 rather than 255, so the
            // panel stays partly see-through while the icon and text reach full opacity.
            ObjectAnimator bgAnimator = ObjectAnimator.ofInt(background, "alpha", 0, 165);
            ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(iconView, "alpha", 0, 1);
            ObjectAnimator msgAnimator = ObjectAnimator.ofFloat(messageView, "alpha", 0, 1);
            // The whole panel grows from 80% to full size about its pivot while the contents fade
            // in.
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 0.8f, 1);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 0.8f, 1);

            AnimatorSet showAnimatorSet = new AnimatorSet();
            // All five animators start together and share the 300 ms duration set below.
            showAnimatorSet.play(bgAnimator).with(iconAnimator).with(msgAnimator).with(scaleXAnimator).with(scaleYAnimator);
            showAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Dismissal is scheduled only once the entry animation ends, so the delay
                    // counts from the moment the tip is fully visible.
                    dismissDelayed(duration);
                }
            });
            showAnimatorSet.setDuration(300);
            showAnimatorSet.start();
        } catch (Throwable e) {
            GDTLogger.e(e.getMessage());
        }
    }

    // Shrinks and fades the view towards the top-left corner after the given delay, then hides it.
    private void dismissDelayed(final long duration) {
        // The Runnable runs later from the view's message queue, so position and size are read at
        // dismiss time, not when show was called.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Starts from the view's current alpha rather than 1; show never changes the
                    // view's own alpha, only the background and children, so this is normally 1.
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(TipView.this, "alpha", TipView.this.getAlpha(), 0f);
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(TipView.this, "scaleX", 1f, 0f);
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(TipView.this, "scaleY", 1f, 0f);
                    // Shifting left by left plus half the width, while scaling to zero about the
                    // default center pivot, moves the panel's center to its parent's left edge.
                    // For example, left 100 and width 301 give 301/2 = 150 by integer division, so
                    // the translation is -250.
                    ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(TipView.this, "translationX", 0, -((float) TipView.this.getLeft() + TipView.this.getWidth() / 2));
                    // Same calculation vertically, which moves the panel's center to its parent's
                    // top edge.
                    ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(TipView.this, "translationY", 0, -((float) TipView.this.getTop() + TipView.this.getHeight() / 2));
                    AnimatorSet dismissAnimatorSet = new AnimatorSet();
                    dismissAnimatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator,
                            translationXAnimator, translationYAnimator);
                    dismissAnimatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The view is only hidden, not removed from its parent, and its scale,
                            // translation and alpha stay at their end values.
                            TipView.this.setVisibility(GONE);
                        }
                    });

                    dismissAnimatorSet.setDuration(300);
                    dismissAnimatorSet.start();
                } catch (Throwable e) {
                    GDTLogger.e(e.getMessage());
                }
            }
        }, duration);
    }

    /**
     * Returns the encoded image that buildLayout passes to ImageUtil.decodeBitmap. Because this is
     * called from the constructor, an override runs before the subclass's own field initializers.
     */
    protected String getIconData() {
      return   "iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAMAAADQmBKKAAABF1BMVEUAAAAXFxcLCwsFBQULCwsEBAT//v///v/+/f77+vv6+fr7+vve3t/EwcT////r6+v////+/f7//f/49/j39/fw8PGenp73+Pj09PXy8fPPz8/6+fvs7e79/f2urq7Mzs7z9PX9/P3//f/n6Onw8fH5+frv8PHu7+/8+/z9+/3v7+/y8/Tw8vPr7u/p6+vz8/Tp6ur7+vv29fbT1NTk5OTs7Oz09fbt7u/4+Pnx8vPl5+fv7/Ll5eXh4eH//f/9/f78/P3////5+fr6+fv7+/zy8/T4+Pn39/jz9PX19fb29vf09PXt8PHs7e7x8vPv8PHs7u/x8fLq6+vr7O3v7/Dp6uru7u/3+Pn6+/v29/fo6On8+/3q7Oz4CGYBAAAAPnRSTlMABAYICgvg74DBk2BIKiARENDAoyBkGeCCdCfgwqAXFOCxcGRA7+BRQDAg78SikpGBUUI4IxDw8NCxdTBFNIcsoVAAAAyESURBVHja7Jh7b9JgFMZBE3GSuKkYvM1N3XRz6tQ4L1GB9Pb2krZcCoVt3/9zeC59OS2CFFyif/DAumQN7a/Pec5531HZaKONNtpoo4022mijja5SO8f1D0eV/0Y7N2uddrtd271d+S/UeNwBAVKr9V8gNR6bFgEhUetm5Z+r6RhEBDyoO//apPsqRaKLqUc3jiv/VF99JuqISc//OgWN2zuVNXUWeBmRdmjFIDU+1OtH+dsfvDnxfMf4urveHPnuZkRjJEKtQnT2YN9X8DTmVr3Cev1kFPdcJDKtx/U1gA5cIJrARQ1TilaW6NWXOAp8BZ81jGad/xKGo4SI8IJrIL22NZFpWRzs0kTv+4NRbHvokWE4k9OzykEYXg664JFNRNApd1dt2m2biPy0QNQuQ/TufNgPyY0UgZS3f/Ay6Q4Gg7CbAJHiYNZWNeklE1EUNFCpHL0/Px8OB2ESuZBBw0SiIIpHvxF1Vpy1byM7V7XO0qrdPm5wNwzPQVw0lRXNR6JwcAlEcS/AZ6QL3t1ZaTBGNhAFgafSpR7tPN86tEzj8N5rcJaAhpdoEfuribpINIrROYcf8cYqQTo7yYh8IdIezZS/XrNAeOPgwYuwP0QgybWJOco8GgARBltlF1yJ6E2ERBSjfI5IR3l7tizigRtDWk4SIhpyrgkIiVKPibBo1PywKK1KdGATEA/IGaLascyHx6ZpEhHl1+6NBv1zJGKLEKjgERdtmss7K+Ro3yZlrVYkmj7ZDmwK8By88L5+YMdhvz9kizguOaKkG2KnudBpulHulgd6aOeJnPlE95RKGZfuSy0ORQP1BxiXCX6OmFIg6o26ACQpwsvdKj8bT4AmivJEDMRE25Rn5YNUCj7AaSTyg15CRP3LMLYDpQiICopEyWgEQAHWbMxAK2wiHrhIhDnyuGpWvtfuINGWFwRZ7HVYPDtOsGr9LNboHiExURzrBWT6fKU3Wnv7xFMc2UK0C4n2PTgNSBMHiQyKkQeVAaI+14yASCbaZ0e9yHbzoQSzSwf7PlqkiSbp7EJ7q/IKn7lnAy6YpD0CSCYadOOILCKeDtgEHpHh9HQy/5+Vn0WumyPSVZPNSB0SAyWIMKWYMh1sO+6Gl/3BtM+sTFhRkK8ECKd/+RgdBADE48iVcSREWxjhJAGiwCMig6YRNv8oDPU6QTXrwMuik34WuTFdiYBqpefjaSAezSMyAYiJXCBS7JGDHlE/ERClBT9FRIYDIh5LgFrlplG1Wtn+zESREBVzZEQx3blnu1yIsfaoF9Nf9W4D1O7wPDdAWEZ5slJFqxLRK4+qFi0mAitA2MtMRB6lvsf9VNhQgUfwHo8BejwuAtUaZYiqoG+eWyByZqvmxHkigz0ygAi8dRlyzEBgEckidXSkQSWKhjB03PuMHs3PETM5CQS4iwFmO4gIywbt5OeAQJoID5Ig1lGJgtEBZk2++edsjxQRJTHEaKIwHSanV01UFvQLMkOQUFJ2vRYtIZrq1PfyRMUtJMlJwjBbNCe0ugPRGJJE4pHMQC0NJA6Lbi7ND6uy12SiKL+IFD2yiIiaXGFDAxAi4VqCPFLhzKQ2JWqGqLa9kIaAxKWf0MXBfCJ9sQ4Qyb6CRNmFQMHxQnqAoVicINGthUBi0DV8XXs48bz8sqbyHmVEPU4RwMIInnaR9BPDayrtVqugRokQAQ72/gSbWCNBUmgEyoOD2ja0fgT2OViiCzgnKuaFucQf0e5CFDpoIHjvNYEoKCwisn3Q8kdYswkC8Zk/AMmv5RYxUVWA0KJPh8rzZpY1c5ZIJb2AgDSD0CBPCd1aCnQNRIf7iqrmFvdrlgChrMD2FH3tdgEnpKNKE9Xmb9WkYoTDOk3ZI70X8afTqCXqeATUAaD2rFpldHMRkDTZVFupohzN6X0JQ9tR+TEu3VQSqPbnmQg4oqfNVPGK6bJFsowXylaMVlu6vZQ+LjSIcfJMjw6FiC3iZXOmHJ3CXoBpyuvZsrHIb9D1a9d/OEqIZJWdrUZb1s3yWrx+AIwYRDCEcx1/HjoOEgXsEH9zdPE7kfCsofocII0kRIQDUA+clEwC6XEt5RFxqtZDurvQIel4Lhi97wHRxPdQvnwj2hLlia6oZlVBEh7EIX01CMnHLktz/6ddnT4uqhl7VNU8cEQ9bToQJKibUgCUfVlYmme95UP7k/OIgUiPmgYRqRR5TA10dUw3KguJWFXhYaJDw3BYhjEWoCvT9p+IqoVMs37RZi89bQNBHMCz7SqtSjjQVpxooI3UU0EUqlbl4iQVEMePtfMoqcT3/xyd8Xj5g82ay3gVceDin2ZmX7NH1cGUPbiiaYK+h5dGlLXnWGsP1wWLSIPbZ69FhBD5jJlaw2mzryfZvaPDMg6nap7wlRF7q6gkYfLH/qZGixMKTjqa4w19v+nxITKNjDHoV7ZebZ3H9CH6aLoOIOKBaFTQo8Vqda3vQVUD1BBh2iNAZwJax7Bojy/06a4jkd/sBfSt8KIaM5vRT4ZaVbdArZw9jHFaFPT0RaCsEs0w9FTHALVJlQemUUGijED3JIJHl/R20AIxERuaYZLM+6uUQ0Q546eDJRCqogPzfFkPGNPYO85TEmXcqWdREvUTootwxhrbvT1lEOdsy6INRKqg94ZGgPQAqnfWClTUDz6Zi/sR/eia+EZIHoQQ0UPm33IZ9QF6hxB1JA0gFm0ladfLqSIIJ2t42odrL+LBNSQTzSctuZnqgTDz6dNtz8A3rLC/nrEHdb3lEM0jRQ9CFJxoT7b8SQqRTP0ynk8jLRDGXiBCIsJdaFx7CMTrNYOSm10UqYM+G9MVo8ok00xAUtjrLGPQn6k+aEhfD1X14PF6PSIOglSkmzLuB2SeAyFAqOsj50FpseEXKOq70rlIG3RQTbNw1kTEY9+xSIZzeb64ne8Agkdh9+hsVmMtOvcgig8/bt4xSDNAWIhMhwigw69e5HJ+oqM+cA+gi2CEcJj1VTTKJWuuZM+/XkBDaXkEQAPv8ct1Xjqqn1JAc5pkkXaAPpmQSP6P64ckLS9L8aiDcP4IFJF4MM142Et+hC2pgvhpSB2EAAEUXq1FdCUPwwsBYdprBkiqOiySKNVVZE8X0tFP4jvq60UQ6cz5V4EKkqMjIoQQjU+kOcxPiPPdlEV6nuExgRCjcNvagyz99k/iOKlan5Qyacmo3V336DsvpQwgIVl7+XMpz/IcIdV7/gf6TKeIk9koaiZNbutOLE0ziFQSxt8KpczfYhkEk7X/WzXDnLaBIAqTep3WlvMjihIlQUJCPULv0Etw/3uwy7zNt85qGYf41aUFBPny5s0M3hCv4/94EstR7FpEVx26eDUr79GC6W+yJ/KsCnTp9MRfAGottHmsE5HxfKwI9CfyLMgQPBsOZFOyX1c++3yHp50hGk37DKCwe40s6/Hs3zqImhY1gEyng3jWINpeOwMi1A2xz3R6BVF/4YX5p3lCCgT+iKgZI14b+sLpDKjfbdfyJ4SutOilzYM4/hRQ6EO4bFfg2V9j80ryqE2ULvUZnX8jiiYdngYa3kI2qLMIxQugxj0jPBStF9JzPGOIkj2k6DugKF4yp2RdIuqfRjrn72ZP12szhlHd+AIKISFtf3j4Mqn8MsgZ1ayPRM3dR24zWZR0Og4/ic/OaNIf+eOEWo1GjLJHKlxfaDc+atM5fpWqDw48DhM/phUe9XJI//wb9w90+xQElImcklW/7iB98eCQbArZp+P770XpOVsATRnGB2LDMqyNRo0PCprGwU+PuSMekwa1myHOZOtZJH/kEzp9CzVMZuocKHnjGAQSRFohc5dQKJ06Dy0c1Tk/r9z0AhKRw4RDUjCBUYpI3WVnnPjs3CEReTjpk8yiRFQtWY2jliZ6b7icspFmbrE16HuA/FxLpUlyvwWlSF3Gw3gUjYjkDkjGY3KIaH0cqkc2RL7kT6SZ99gyoGKhialeak0aOEP5MUYiY9ryQ9t7++NXXTKY6JwGjkSDSeVPHrVDfutvAGJiF+l2S1fxhMgzXxsAeUWrX4xlRCrYAZMqX7RqxKOvNBpw7OF83fHgErKcVmGhlLJQMHZ1iegOCR6PCKqNoFS3gomH1X8kuYc9tzxrbxQReoSHVuty2bA/u0SQykEOKTwm7MEgj6cOEvNI4YRHbghB7+ovOEEGseeX83ADgksyGypEts0hccy2FyssN70eASC3ZHojImJE9yOU84wY0fhDyRY7ZFdVNd0caU7ekWWHCBktBhA0AC00CZ4CqZrb9+UrSfSWct00o/kECSg/Xa/1ArUAAAAASUVORK5CYII=";
    }

}
