/*
 * Item that, when first picked up, counts a statistic and then either starts a super-speed effect
 * or extends the one already running. It then removes itself from its world part. Its first update
 * registers it as its fixture's user data.
 */
package com.qualera.cubicrun.world.worldparts;

import com.qualera.cubicrun.shop.Shop;
import com.qualera.cubicrun.shop.Statistics;
import com.qualera.cubicrun.world.WorldManager;
import com.qualera.cubicrun.world.effects.Effect;
import com.qualera.cubicrun.world.effects.SuperSpeedEffect;

public class SuperSpeedItem extends Item {
    WorldManager worldManager;
    boolean initialized;
    boolean pickedUp;

    public void update(float delta) {
        if(!initialized)
            init();
    }

    @Override
    public void pickUp() {
        if(!pickedUp) {
            pickedUp = true;
            Statistics.superSpeedCollected++;

            Effect effect = null;
            for(Effect e : worldManager.activeEffects) {
                if(e instanceof SuperSpeedEffect) {
                    effect = e;
                    break;
                }
            }
            if(effect == null) {
                // The velocity comes from the shop entry's extra value. Calling start right after
                // this puts the player into super speed at once.
                effect = new SuperSpeedEffect(Shop.getSuperSpeedShopEntry().time, worldManager.player, Shop.getSuperSpeedShopEntry().extraValue);
                worldManager.activeEffects.add(effect);
                effect.start();
            } else {
                // Extending only adds time, so the player's speed is not set again and
                // startSuperSpeed is not called a second time.
                effect.duration += Shop.getSuperSpeedShopEntry().time;
            }

            this.worldPart.removeItem(this);
        }
    }

    private void init() {
        body.getFixtureList().get(0).setUserData(this);
        initialized = true;
    }
}
