/*
 * Collectible coin that sets up a looping turn animation on its first update and registers itself
 * as its fixture's user data. Picking it up credits the coin's value to the shop coin count, bumps
 * the statistics counter, adds to the score and resets the game screen's time since the last coin.
 * It then plays a pick-up animation, and the end of that animation removes the coin from its world
 * part.
 */
package com.qualera.cubicrun.world.worldparts;

import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.qualera.cubicrun.gamescreens.GameScreen;
import com.qualera.cubicrun.shop.Shop;
import com.qualera.cubicrun.shop.Statistics;
import com.qualera.cubicrun.world.WorldManager;

public class Coin extends Item {
    WorldManager worldManager;
    AnimationController animationController;

    boolean initialized;

    int type;
    int value;

    boolean pickedUp;

    public void update(float delta) {
        if(!initialized)
            init();
        animationController.update(delta);
    }

    public void pickUp() {
        // The flag turns repeat pickups into no-ops, for example when the magnet effect reaches
        // the same coin again.
        if(!pickedUp) {
            this.pickedUp = true;
            Shop.setCoinCount(Shop.getCoinCount() + value);
            Statistics.coinsCollected ++;
            // Score is 20 per unit of value, so a coin worth 2 adds 40.
            worldManager.addScore(value * 20);
            GameScreen.timeSinceLastCoin = 0;
            try {
                animationController.setAnimation("Cube|PickUp", 1, new AnimationController.AnimationListener() {
                    @Override
                    public void onEnd(AnimationController.AnimationDesc animation) {
                        //Will be called on end of animation
                        worldPart.removeItem(getThis());
                    }

                    @Override
                    public void onLoop(AnimationController.AnimationDesc animation) {

                    }
                });
            } catch (Exception e) {
                // If the pick-up animation can't be set, the coin is removed at once, and any
                // error from that removal is swallowed.
                try {
                    worldPart.removeItem(getThis());
                }catch(Exception r) {

                }
            }
        }
    }

    private void init() {
        animationController = new AnimationController(modelInstance);
        animationController.setAnimation("Cube|Turn", -1);

        body.getFixtureList().get(0).setUserData(this);
        initialized = true;
    }

    private Coin getThis() {
        return this;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
