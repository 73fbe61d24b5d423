/** Stand-in for Leonids' ParticleSystem (not the real library): oneShot adds an ImageView of the bitmap per particle over the anchor in the activity's content, moves it with the given speed and acceleration, applies the modifiers and removes it after the time to live. */
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.plattysoft.leonids.modifiers.ParticleModifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private final Activity activity;
    private final int maxParticles;
    private final Bitmap bitmap;
    private final long timeToLive;
    private final List<ParticleModifier> modifiers = new ArrayList<ParticleModifier>();
    private final Random random = new Random();
    private float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY, accelerationX, accelerationY;
    private int minRotation, maxRotation;

    public ParticleSystem(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.bitmap = bitmap;
        this.timeToLive = timeToLive;
    }

    /** in pixels per millisecond */
    public ParticleSystem setSpeedByComponentsRange(float minX, float maxX, float minY, float maxY) {
        minSpeedX = minX;
        maxSpeedX = maxX;
        minSpeedY = minY;
        maxSpeedY = maxY;
        return this;
    }

    /** in pixels per square millisecond towards the angle in degrees */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    /** in degrees */
    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        minRotation = minAngle;
        maxRotation = maxAngle;
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    public void oneShot(View anchor, int numParticles) {
        final ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] at = new int[2], rootAt = new int[2];
        anchor.getLocationInWindow(at);
        root.getLocationInWindow(rootAt);
        for (int i = 0; i < Math.min(numParticles, maxParticles); i++) {
            final ImageView particle = new ImageView(activity);
            particle.setImageBitmap(bitmap);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            params.leftMargin = at[0] - rootAt[0] + (anchor.getWidth() - bitmap.getWidth()) / 2;
            params.topMargin = at[1] - rootAt[1] + (anchor.getHeight() - bitmap.getHeight()) / 2;
            particle.setRotation(minRotation + random.nextInt(maxRotation - minRotation + 1));
            root.addView(particle, params);

            final float speedX = minSpeedX + random.nextFloat() * (maxSpeedX - minSpeedX);
            final float speedY = minSpeedY + random.nextFloat() * (maxSpeedY - minSpeedY);
            ValueAnimator move = ValueAnimator.ofFloat(0f, timeToLive);
            move.setDuration(timeToLive);
            move.setInterpolator(new LinearInterpolator());
            move.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (Float) animation.getAnimatedValue();
                    particle.setTranslationX(speedX * t + accelerationX * t * t / 2);
                    particle.setTranslationY(speedY * t + accelerationY * t * t / 2);
                }
            });
            move.start();
            // Each modifier hands back an Animator that starts at once, whereas Leonids applies
            // its modifiers to the particle on every frame.
            for (ParticleModifier modifier : modifiers) {
                Animator animator = modifier.animate(particle);
                animator.start();
            }
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    root.removeView(particle);
                }
            }, timeToLive);
        }
    }
}
