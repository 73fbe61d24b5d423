/** Stand-in for Leonids (not the real library): changes a particle over its life. */
package com.plattysoft.leonids.modifiers;

import android.animation.Animator;
import android.view.View;

public interface ParticleModifier {
    Animator animate(View particle);
}
