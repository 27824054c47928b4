/*
 * Timed effect that holds a fixed slow-down factor of 0.5, which is not applied here. It only
 * keeps the shared static flag in step with its active state and clears the flag on finish.
 */
package com.qualera.cubicrun.world.effects;

import com.qualera.cubicrun.world.WorldManager;

public class SlowMotionEffect extends Effect {
    WorldManager worldManager;
    public float factor;

    public static boolean instanceActive;

    public SlowMotionEffect(float duration, WorldManager worldManager) {
        super(duration);
        this.worldManager = worldManager;
        this.factor = 0.5f;
    }

    public void update(float delta) {
        super.update(delta);
        instanceActive = active;
    }

    public void start() {
        super.start();
    }

    public void onFinish() {
        super.onFinish();
        instanceActive = false;
    }
}
