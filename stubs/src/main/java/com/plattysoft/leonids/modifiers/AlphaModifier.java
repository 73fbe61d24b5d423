/** Stand-in for Leonids' AlphaModifier (not the real library): fades a particle between two alphas (0-255) in a time span. */
package com.plattysoft.leonids.modifiers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class AlphaModifier implements ParticleModifier {
    private final int initialValue, finalValue;
    private final long startMillis, endMillis;

    public AlphaModifier(int initialValue, int finalValue, long startMillis, long endMillis) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    @Override
    public Animator animate(View particle) {
        particle.setAlpha(initialValue / 255f);
        // ObjectAnimator eases in and out by default, while Leonids' four-argument AlphaModifier
        // changes alpha linearly.
        Animator animator = ObjectAnimator.ofFloat(particle, "alpha", initialValue / 255f, finalValue / 255f);
        animator.setStartDelay(startMillis);
        animator.setDuration(endMillis - startMillis);
        return animator;
    }
}
