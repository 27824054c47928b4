/*
 * Item that, when first picked up, counts a statistic and then either starts a magnet effect or
 * extends the one already running. It then removes itself from its world part. Its first update
 * registers it as its fixture's user data.
 */
package com.qualera.cubicrun.world.worldparts;

import com.qualera.cubicrun.shop.Shop;
import com.qualera.cubicrun.shop.Statistics;
import com.qualera.cubicrun.world.WorldManager;
import com.qualera.cubicrun.world.effects.Effect;
import com.qualera.cubicrun.world.effects.MagnetEffect;

public class MagnetItem extends Item {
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
            Statistics.magnetCollected++;

            Effect effect = null;
            // Only the first magnet effect in the shared list is reused.
            for(Effect e : worldManager.activeEffects) {
                if(e instanceof MagnetEffect) {
                    effect = e;
                    break;
                }
            }
            if(effect == null) {
                // The coin value multiplier comes from the magnet shop entry's extra value.
                effect = new MagnetEffect(Shop.getMagnetShopEntry().time, worldManager, Shop.getMagnetShopEntry().extraValue);
                worldManager.activeEffects.add(effect);
                effect.start();
            }else {
                // Stacking adds the entry's time to what is left instead of adding another effect.
                effect.duration += Shop.getMagnetShopEntry().time;
            }

            this.worldPart.removeItem(this);
        }
    }

    private void init() {
        body.getFixtureList().get(0).setUserData(this);
        initialized = true;
    }
}
