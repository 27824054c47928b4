/*
 * Timed effect that, on each update, walks the world's parts and their items in order. It collects
 * every coin no more than 4 units ahead of the player's x, scaling the coin's value by the
 * multiplier before picking it up.
 */
package com.qualera.cubicrun.world.effects;

import com.qualera.cubicrun.world.WorldManager;
import com.qualera.cubicrun.world.worldparts.Coin;
import com.qualera.cubicrun.world.worldparts.Item;
import com.qualera.cubicrun.world.worldparts.WorldPart;

public class MagnetEffect extends Effect {

    WorldManager worldManager;

    float multiplier;
    public static boolean instanceActive;

    public MagnetEffect(float duration, WorldManager worldManager, float multiplier) {
        super(duration);
        this.worldManager = worldManager;
        this.multiplier = multiplier;
    }

    public void update(float delta) {
        super.update(delta);

        //Set Coin values to new value and collect them
        for(WorldPart wp : worldManager.worldGenerator.getWorldParts()) {
            for(Item i : wp.getItems()) {
                if(i.body.getPosition().x > worldManager.player.getX() + 4) {
                    // The walk stops at the first item beyond the range. Items after it in the
                    // order wait for a later frame, and instanceActive is not refreshed on that
                    // call.
                    return;
                }
                if(i instanceof Coin) {
                    ((Coin)i).setValue((int)(((Coin) i).getValue() * multiplier));
                    i.pickUp();
                }
            }
        }

        instanceActive = active;
    }

    public void onFinish() {
        super.onFinish();
        instanceActive = false;
    }
}
