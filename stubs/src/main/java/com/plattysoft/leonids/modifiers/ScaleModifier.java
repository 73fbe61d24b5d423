/** Stand-in for Leonids' ScaleModifier (not the real library): scales a particle between two sizes in a time span. */
package com.plattysoft.leonids.modifiers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class ScaleModifier implements ParticleModifier {
    private final float initialValue, finalValue;
    private final long startMillis, endMillis;

    public ScaleModifier(float initialValue, float finalValue, long startMillis, long endMillis) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    @Override
    public Animator animate(View particle) {
        particle.setScaleX(initialValue);
        particle.setScaleY(initialValue);
        // ObjectAnimator eases in and out by default, unlike Leonids' four-argument ScaleModifier,
        // which scales linearly between the two values.
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(particle,
                PropertyValuesHolder.ofFloat("scaleX", initialValue, finalValue),
                PropertyValuesHolder.ofFloat("scaleY", initialValue, finalValue));
        animator.setStartDelay(startMillis);
        animator.setDuration(endMillis - startMillis);
        return animator;
    }
}
