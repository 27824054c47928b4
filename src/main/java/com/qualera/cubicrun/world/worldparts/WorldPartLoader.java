/*
 * Parses a text description of a world part and builds the WorldPart, creating Box2D bodies and
 * box models as it reads. The first four lines are the type, difficulty, width and entry point
 * "x,y". After them come BLOCKS with static lines "x,y,w,h" until MOVING_BLOCKS, moving lines
 * "x,y,w,h,dx,dy,speed" until FALLING_BLOCKS, and falling lines "x,y,w,h,xTrigger" until ITEMS.
 * Then COIN_SPAWN must come on the next line, followed by area lines "x,y,w,h" until END.
 * Positions are shifted by xPos and yPos, but sizes and speed are not. A wrong header throws an
 * Exception, and a missing terminating header runs the index past the array.
 */
package com.qualera.cubicrun.world.worldparts;

import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.qualera.cubicrun.CubicRun;

public class WorldPartLoader {

    /**
     * All three fields are overwritten on every load; model only refers to the most recently built
     * box.
     */
    Material material;
    Model model;
    ModelBuilder modelBuilder;

    public static final String blockHeader = "BLOCKS";
    public static final String movingBlockHeader = "MOVING_BLOCKS";
    public static final String fallingHeader = "FALLING_BLOCKS";
    public static final String coinSpawnHeader = "COIN_SPAWN";
    public static final String itemHeader = "ITEMS";
    public static final String end = "END";

    public WorldPart loadWorldPart(String file, float xPos, float yPos, World world, CubicRun cubicRun) throws Exception {
        modelBuilder = new ModelBuilder();
        // One light-grey material is shared by every box built in this load.
        material = new Material(ColorAttribute.createDiffuse(0.8125f, 0.8125f, 0.8125f, 1));

        // Any trailing carriage return stays on each line. Headers are compared after trim, and
        // Float.valueOf ignores surrounding whitespace.
        String[] lines = file.split("\n");

        WorldPart worldPart = new WorldPart();
        worldPart.setCubicRun(cubicRun);
        worldPart.setModels(new Array<ModelInstance>());

        String line;
        // read world part type
        int index = 0;
        line = lines[index];
        worldPart.setType(Integer.parseInt(line.trim()));

        // read difficulty value
        line = lines[++index];
        worldPart.setDifficulty(Float.valueOf(line));

        // read width of the entire world part
        line = lines[++index];
        worldPart.setWidth(Float.valueOf(line));

        // read save entry point
        line = lines[++index];
        String[] saveEntryPointValues = line.split(",");
        // For example, "2,3" loaded at xPos 100 and yPos 0 gives (102, 3).
        Vector2 saveEntryPoint = new Vector2(Float.valueOf(saveEntryPointValues[0])+xPos, Float.valueOf(saveEntryPointValues[1])+yPos);
        worldPart.setSaveEntryPoint(saveEntryPoint);

        worldPart.setxStart(xPos);

        worldPart.setWorld(world);

        worldPart.setStaticBodies(new Array<StaticBody>());
        worldPart.setMovingBodies(new Array<MovingBody>());
        worldPart.setFallingBodies(new Array<FallingBody>());
        worldPart.setCoinSpawnAreas(new Array<CoinSpawnArea>());

        worldPart.setItemSpawnPoints(new Array<Vector2>());

        worldPart.setItems(new Array<Item>());

        // read blocks till moving block header
        line = lines[++index];
        if (!line.trim().equals(blockHeader))
            throw new Exception("Error while loading WorldPart\n" +
                                "Error occurred at line 4!");
        line = lines[++index];
        // The loop ends only when it meets the next header, so every line in between must parse as
        // a block.
        while(!line.trim().equals(movingBlockHeader)) {
            createStaticBlock(line, worldPart, xPos, yPos, world);
            line = lines[++index];
        }

        if (!line.trim().equals(movingBlockHeader))
            throw new Exception("Error while loading WorldPart\n" +
                                "Error occurred at line " + (index+1) + "!");

        line = lines[++index];
        // read moving block till falling block header
        while(!line.trim().equals(fallingHeader)) {
            createMovingBlock(line, worldPart, xPos, yPos, world);
            line = lines[++index];
        }

        if (!line.trim().equals(fallingHeader))
            throw new Exception("Error while loading WorldPart\n" +
                                "Error occurred at line " + (index+1) + "!");

        line = lines[++index];
        // read falling block till item header
        while(!line.trim().equals(itemHeader)) {
            createFallingBlock(line, worldPart, xPos, yPos, world);
            line = lines[++index];
        }

        if (!line.trim().equals(itemHeader))
            throw new Exception("Error while loading WorldPart\n" +
                                "Error occurred at line " + (index+1) + "!");

        // No item lines are read: the line right after ITEMS must be COIN_SPAWN.
        line = lines[++index];
        if (!line.trim().equals(coinSpawnHeader))
            throw new Exception("Error while loading WorldPart\n" +
                                "Error occurred at line " + (index+1) + "!");

        line = lines[++index];
        // read coin spawn areas till end header
        while (!line.trim().equals(end)) {
            createCoinSpawnArea(line, worldPart, xPos, yPos);
            line = lines[++index];
        }

        while (!line.trim().equals(end)) {
            line = lines[++index];
        }

        return worldPart;
    }

    /**
     * x and y are the box centre, because setAsBox takes half extents around the body position.
     * For example, "0,0,4,1" at xPos 100 gives a 4 by 1 box centred on (100, 0).
     */
    private void createStaticBlock(String code, WorldPart worldPart, float xPos, float yPos, World world) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        String[] values = code.split(",");
         float x = Float.valueOf(values[0])+xPos;
         float y = Float.valueOf(values[1])+yPos;
         float w = Float.valueOf(values[2]);
         float h = Float.valueOf(values[3]);
        bodyDef.position.set(x, y);
        Body body = world.createBody(bodyDef);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(w/2, h/2);

        FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;
            fixtureDef.density = 1f;

        Fixture fixture = body.createFixture(fixtureDef);
        // All three block kinds tag their fixtures with the same "ground" string, while coins and
        // items carry their own object as user data.
        fixture.setUserData("ground");
        body.setAwake(false);
        shape.dispose();

        // create body wrapper object
        StaticBody staticBody = new StaticBody();
        staticBody.body = body;
        staticBody.world = world;
        staticBody.modelInstance = createBoxModel(x, y, w, h);
        worldPart.getModels().add(staticBody.modelInstance);
        worldPart.getStaticBodies().add(staticBody);
    }

    private void createMovingBlock(String code, WorldPart worldPart, float xPos, float yPos, World world) {
        BodyDef bodyDef = new BodyDef();
        // A kinematic body moves only by velocities set in code and is not affected by forces or
        // collisions.
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        String[] values = code.split(",");
        float x = Float.valueOf(values[0])+xPos;
        float y = Float.valueOf(values[1])+yPos;
        float w = Float.valueOf(values[2]);
        float h = Float.valueOf(values[3]);
        // The destination gets the same offsets as the start, so both endpoints are world
        // coordinates, while the speed s is used as written.
        float dx = Float.valueOf(values[4])+xPos;
        float dy = Float.valueOf(values[5])+yPos;
        float s = Float.valueOf(values[6]);
        bodyDef.position.set(x,y);
        Body body = world.createBody(bodyDef);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(w/2, h/2);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 1f;

        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData("ground");
        body.setAwake(false);
        shape.dispose();

        // create body wrapper object
        MovingBody movingBody = new MovingBody();
        movingBody.world = world;
        movingBody.body = body;
        movingBody.start = new Vector2(x, y);
        movingBody.end = new Vector2(dx, dy);
        movingBody.speed = s;
        movingBody.modelInstance = createBoxModel(x, y, w, h);
        movingBody.width = w;
        movingBody.height = h;
        worldPart.getModels().add(movingBody.modelInstance);

        worldPart.getMovingBodies().add(movingBody);
    }

    private void createFallingBlock(String code, WorldPart worldPart, float xPos, float yPos, World world) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        String[] values = code.split(",");
        float x = Float.valueOf(values[0])+xPos; // x
        float y = Float.valueOf(values[1])+yPos; // y
        float w = Float.valueOf(values[2]); // w
        float h = Float.valueOf(values[3]); // h
        // Only xPos is added, because the trigger is an x position to compare with the player's x.
        float xTrigger = Float.valueOf(values[4])+xPos; // x trigger
        bodyDef.position.set(x,y);
        Body body = world.createBody(bodyDef);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(w / 2, h / 2);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        // Box2D ignores mass for kinematic bodies, so this density has no effect while the body
        // stays kinematic.
        fixtureDef.density = 1000f;

        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData("ground");
        body.setAwake(false);
        shape.dispose();

        // create body wrapper object
        FallingBody fallingBody = new FallingBody();
        fallingBody.body = body;
        fallingBody.xTrigger = xTrigger;
        fallingBody.world = world;
        fallingBody.modelInstance = createBoxModel(x, y, w, h);
        fallingBody.width = w;
        fallingBody.height = h;
        worldPart.getModels().add(fallingBody.modelInstance);

        worldPart.getFallingBodies().add(fallingBody);
    }

    private void createCoinSpawnArea(String code, WorldPart worldPart, float xPos, float yPos) {
        String[] values = code.split(",");
        float x = Float.valueOf(values[0])+xPos;
        float y = Float.valueOf(values[1])+yPos;
        float w = Float.valueOf(values[2]);
        float h = Float.valueOf(values[3]);
        // The area keeps a reference back to its part.
        worldPart.getCoinSpawnAreas().add(new CoinSpawnArea(x, y, w, h, worldPart));
    }

    private ModelInstance createBoxModel(float x, float y, float w, float h) {
        // Each block gets its own Model with depth 2, and the box is placed at the same centre as
        // its body.
        model = modelBuilder.createBox(w, h, 2, material, VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal);
        ModelInstance modelInstance = new ModelInstance(model);
        modelInstance.transform.setToTranslation(x, y, 0);
        return modelInstance;
    }
}
