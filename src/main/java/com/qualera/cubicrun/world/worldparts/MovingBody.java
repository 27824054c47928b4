package com.qualera.cubicrun.world.worldparts;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

/**
 * Moves back and forth between start and end at a constant speed.
 */
public class MovingBody {

    World world;

    Body body;
    ModelInstance modelInstance;

    Vector2 start;
    Vector2 end;

    float speed;
    float width, height;

    private boolean backwards = false;

    private Vector2 velocity;
    private float distance;
    private float deltaPath;

    private boolean initialized = false;

    public void update(float delta) {
        if(!initialized) {
            init();
        }

        // Counts path length travelled. When it reaches distance, the body is put back on the end
        // it reached, direction flips and the count resets to zero, so any overshoot is dropped.
        deltaPath += speed * delta;
        if(deltaPath >= distance) {
            body.setTransform(backwards ? start : end, 0);
            backwards = !backwards;
            velocity.set(-velocity.x, -velocity.y);
            body.setLinearVelocity(velocity);
            deltaPath = 0f;
        }

        Vector2 v = body.getWorldCenter();
        modelInstance.transform.setToTranslation(v.x,v.y,0);
    }

    /**
     * start, end and speed must be set before the first update. For example, start (0,0), end
     * (3,4) and speed 2 give distance 5 and velocity (1.2,1.6), so the direction flips every 2.5
     * s.
     */
    public void init() {

        velocity = end.cpy();
        velocity.sub(start);
        distance = velocity.len();
        velocity.setLength(speed);
        deltaPath = 0f;
        body.setLinearVelocity(velocity);

        initialized = true;
    }
}
