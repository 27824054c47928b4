/*
 * Base countdown for timed effects. start() arms it, and update takes the frame time off the
 * duration while active. Once the duration reaches zero or below, update deactivates it, marks it
 * finished and calls the onFinish hook once.
 */
package com.qualera.cubicrun.world.effects;

public abstract class Effect {
    public float duration;
    public boolean active;
    public boolean isFinished;

    public Effect(float duration) {
        this.duration = duration;
        this.active = false;
        this.isFinished = false;
    }

    public void update(float delta) {
        if(active) {
            duration -= delta;
            if(duration <= 0) {
                active = false;
                isFinished = true;
                onFinish();
            }
        }
    }

    public void start() {
        active = true;
    }

    public void onFinish() {

    }
}
