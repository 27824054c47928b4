/*
 * Plain holder that pairs a Box2D body with its model instance, bounding box and world, with no
 * behaviour of its own.
 */
package com.qualera.cubicrun.world.worldparts;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

public class StaticBody {

    World world;

    Body body;
    BoundingBox boundingBox;
    ModelInstance modelInstance;
}
