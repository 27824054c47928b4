/*
 * Timed effect that puts the player into super speed at the given velocity when started, and takes
 * it back out when the countdown finishes. It keeps the shared static flag in step with its active
 * state.
 */
package com.qualera.cubicrun.world.effects;

import com.qualera.cubicrun.world.Player;

public class SuperSpeedEffect extends Effect {
    Player player;

    float velocity;

    public static boolean instanceActive;

    public SuperSpeedEffect(float duration, Player player, float velocity) {
        super(duration);
        this.player = player;
        this.velocity = velocity;
    }

    public void update(float delta) {
        super.update(delta);
        instanceActive = active;
    }

    public void start() {
        super.start();
        player.startSuperSpeed(velocity);
    }

    public void onFinish() {
        super.onFinish();
        player.stopSuperSpeed();
        instanceActive = false;
    }
}
