/*
 * Base for world items. Each holds its physics body, its model and the world part that owns it,
 * and subclasses supply the per-frame update and the pick-up behaviour.
 */
package com.qualera.cubicrun.world.worldparts;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.physics.box2d.Body;

public abstract class Item {

    public Body body;

    public ModelInstance modelInstance;

    public WorldPart worldPart;

    public abstract void update(float delta);

    public abstract void pickUp();
}
