/*
 * Item that, when first picked up, counts a statistic and then either starts a double-score effect
 * with multiplier 2 or extends the one already running. It then removes itself from its world
 * part. Its first update registers it as its fixture's user data.
 */
package com.qualera.cubicrun.world.worldparts;

import com.qualera.cubicrun.shop.Shop;
import com.qualera.cubicrun.shop.Statistics;
import com.qualera.cubicrun.world.WorldManager;
import com.qualera.cubicrun.world.effects.DoubleScoreEffect;
import com.qualera.cubicrun.world.effects.Effect;

public class DoubleScoreItem extends Item{
    WorldManager worldManager;

    boolean initialized;
    boolean pickedUp;

    public void update(float delta) {
        if(!initialized)
            init();
    }

    public void pickUp() {
        if(!pickedUp) {
            pickedUp = true;
            Statistics.doubleScoreCollected++;

            Effect effect = null;
            // Only the first matching effect in the shared list is reused.
            for(Effect e : worldManager.activeEffects) {
                if(e instanceof DoubleScoreEffect) {
                    effect = e;
                    break;
                }
            }
            if(effect == null) {
                effect = new DoubleScoreEffect(Shop.getSlowMotionShopEntry().time, worldManager, 2f);
                worldManager.activeEffects.add(effect);
                effect.start();
            }else {
                // Stacking adds time instead of creating a second effect, so 5 seconds left plus
                // an entry time of 10 gives 15.
                effect.duration += Shop.getSlowMotionShopEntry().time;
            }

            this.worldPart.removeItem(this);
        }
    }

    private void init() {
        body.getFixtureList().get(0).setUserData(this);
        initialized = true;
    }
}
