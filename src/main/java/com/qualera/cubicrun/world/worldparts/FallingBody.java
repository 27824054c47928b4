/*
 * Body that switches once to a dynamic Box2D body, the first time the trigger value passed to
 * update exceeds xTrigger. From then on physics moves it.
 */
package com.qualera.cubicrun.world.worldparts;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

public class FallingBody {
    World world;
    Body body;
    ModelInstance modelInstance;

    float timeOffset;
    float xTrigger;

    boolean triggered;

    float width, height;
    private Vector2 velocity;

    private boolean initialized = false;

    public void update(float delta, float trigger) {
        if(!initialized) {
            init();
        }

        if(trigger > xTrigger) {
            if(!triggered) {
                body.setType(BodyDef.BodyType.DynamicBody);
                triggered = true;
            }
        }

        Vector2 v = body.getWorldCenter();
        // The model follows the body's centre at z = 0 on every update, both before and after the
        // trigger fires.
        modelInstance.transform.setToTranslation(v.x,v.y,0);
    }

    private void init() {
        velocity = new Vector2(0, 0);
        initialized = true;
    }
}
