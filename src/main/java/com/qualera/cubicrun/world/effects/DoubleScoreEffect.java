/*
 * Timed effect that carries a score multiplier and copies its active flag into a shared static
 * flag on each update, so other code can test for it without holding a reference.
 */
package com.qualera.cubicrun.world.effects;

import com.qualera.cubicrun.world.WorldManager;

public class DoubleScoreEffect extends Effect {
    WorldManager worldManager;
    public float multiplier;
    public static boolean instanceActive;

    public DoubleScoreEffect(float duration, WorldManager worldManager, float multiplier) {
        super(duration);
        this.worldManager = worldManager;
        this.multiplier = multiplier;
    }

    public void update(float delta) {
        super.update(delta);
        instanceActive = active;
    }

    public void onFinish() {
        super.onFinish();
        // Cleared here as well, because update sets the flag from active before the countdown
        // finishes.
        instanceActive = false;
    }
}
