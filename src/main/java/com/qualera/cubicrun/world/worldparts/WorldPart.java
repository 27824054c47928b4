/*
 * Holds one loaded segment of the level: its Box2D bodies wrapped as static, moving and falling
 * blocks, its coins and power-up items, and the model instances drawn for them. WorldPartLoader
 * sets every collection and the world reference before the part is used. Each frame, update
 * advances the moving blocks, the falling blocks and the items, and the falling blocks also get
 * the player's x. generateItems turns each item spawn point into a sensor body through createCoin
 * or createItem and adds it to both items and models. removeItem and destroyBodies reverse that
 * work and give pooled model instances back to the asset pool, chosen by coin type or item class.
 */
package com.qualera.cubicrun.world.worldparts;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.qualera.cubicrun.CubicRun;
import com.qualera.cubicrun.shop.Shop;
import com.qualera.cubicrun.shop.ShopEntry;
import com.qualera.cubicrun.world.Player;
import com.qualera.cubicrun.world.WorldManager;

public class WorldPart {

    /**
     * Box2D world that owns every body of this part; createCoin, createItem and destroyBodies all
     * create or destroy bodies through it.
     */
    private World world;
    /**
     * Render list holding the block models built by the loader plus the coin and item models added
     * by generateItems; removeItem takes entries out again.
     */
    private Array<ModelInstance> models;
    private Array<StaticBody> staticBodies;
    private Array<MovingBody> movingBodies;
    private Array<FallingBody> fallingBodies;

    /**
     * Rectangles already shifted into world coordinates by the loader's xPos and yPos.
     */
    private Array<CoinSpawnArea> coinSpawnAreas;
    private Array<Item> items;

    /**
     * Integer read from the first line of the part file.
     */
    private int type;
    private float difficulty;
    private float width;
    /**
     * World x at which the part was loaded; every loaded position already has this offset added.
     */
    private float xStart;
    /**
     * Entry point from the part file, shifted by both load offsets.
     */
    private Vector2 saveEntryPoint;
    /**
     * Positions consumed by generateItems, which creates exactly one coin or item per point.
     */
    private Array<Vector2> itemSpawnPoints;

    private CubicRun cubicRun;

    /**
     * Only moving blocks, falling blocks and items need per-frame work; static blocks are not
     * touched here.
     */
    public void update(float delta, Player player) {

        for (MovingBody mb : movingBodies)
            mb.update(delta);

        for (FallingBody fb : fallingBodies)
            fb.update(delta, player.getX());

        for (Item i : items)
            i.update(delta);

    }

    /**
     * Spawns a coin at every item spawn point, except for one randomly
     * chosen point that gets the item of the given type if itemIndex >= 0.
     * @return The coin counter increased by the amount of spawned coins.
     */
    public int generateItems(int itemIndex, int coinCounter, WorldManager worldManager) {
        // -1 never equals the loop counter, so when itemIndex is negative every spawn point
        // becomes a coin.
        int index = -1;

        if (itemIndex >= 0) {
            // Math.random() is in [0,1), so the index is always in 0..size-1. For example, 5
            // points give an index from 0 to 4.
            index = (int) (Math.random() * itemSpawnPoints.size);
        }

        for (int i = 0; i < itemSpawnPoints.size; i++) {
            Vector2 pos = itemSpawnPoints.get(i);

            Item item;

            if (i == index) {
                item = createItem(pos, itemIndex);
            } else {
                // Only coins advance the counter, so when the caller passes the returned value
                // back in, the colour pattern in createCoin continues across calls and parts.
                item = createCoin(pos, coinCounter, worldManager);
                coinCounter++;
            }

            // create models
            models.add(item.modelInstance);
            items.add(item);
        }

        return coinCounter;
    }

    /**
     * Builds a sensor coin at pos; the coin shop upgrade level and the running coinCounter decide
     * its colour, value and pooled model.
     */
    public Coin createCoin(Vector2 pos, int coinCounter, WorldManager worldManager) {
        Coin coin = new Coin();

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(pos.x, pos.y);
        Body body = world.createBody(bodyDef);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.25f, 0.25f);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 1f;
        // The sensor reports overlaps without pushing the player, and the fixture's user data lets
        // contact code reach the coin.
        fixtureDef.isSensor = true;

        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(coin);
        // Box2D copies the shape into the fixture, so the native shape can be freed right after
        // the fixture is created.
        shape.dispose();

        coin.body = body;
        coin.worldPart = this;
        coin.worldManager = worldManager;

        ShopEntry shopEntry = Shop.getCoinShopEntry();

        // Coin types are 0 plain (value 1), 1 red (value 2) and 2 blue (value 4); removeItem and
        // destroyBodies depend on this numbering to return the model to the right pool. For
        // example, at level 1 with pos.x 500 and counter 4, the coin is red.
        switch (shopEntry.time) {
            case 0:
                coin.value = 1;
                coin.type = 0;
                coin.modelInstance = cubicRun.assetPool.getCoinModel();
                break;
            case 1:
                if (pos.x > 400 && coinCounter % 2 == 0) {
                    coin.value = 2;
                    coin.type = 1;
                    coin.modelInstance = cubicRun.assetPool.getCoinRedModel();
                } else {
                    coin.value = 1;
                    coin.type = 0;
                    coin.modelInstance = cubicRun.assetPool.getCoinModel();
                }
                break;
            case 2:
                if (pos.x > 200 && coinCounter % 2 == 0) {
                    coin.value = 2;
                    coin.type = 1;
                    coin.modelInstance = cubicRun.assetPool.getCoinRedModel();
                } else {
                    coin.value = 1;
                    coin.type = 0;
                    coin.modelInstance = cubicRun.assetPool.getCoinModel();
                }
                break;
            case 3:
                // Beyond x 800 the counter modulo 3 always picks blue, red or plain, so the pos.x
                // > 200 branch only applies between 200 and 800. For example, x 900 with counter 7
                // gives 7 % 3 = 1, which is red. x 300 with counter 7 gives 7 % 2 = 1, which is
                // plain.
                if (pos.x > 800 && coinCounter % 3 == 0) {
                    coin.value = 4;
                    coin.type = 2;
                    coin.modelInstance = cubicRun.assetPool.getCoinBlueModel();
                } else if (pos.x > 800 && coinCounter % 3 == 1) {
                    coin.value = 2;
                    coin.type = 1;
                    coin.modelInstance = cubicRun.assetPool.getCoinRedModel();
                } else if (pos.x > 800 && coinCounter % 3 == 2) {
                    coin.value = 1;
                    coin.type = 0;
                    coin.modelInstance = cubicRun.assetPool.getCoinModel();
                } else if (pos.x > 200 && coinCounter % 2 == 0) {
                    coin.value = 2;
                    coin.type = 1;
                    coin.modelInstance = cubicRun.assetPool.getCoinRedModel();
                } else {
                    coin.value = 1;
                    coin.type = 0;
                    coin.modelInstance = cubicRun.assetPool.getCoinModel();
                }
                break;
            case 4:
                // Same scheme as level 3, but the blue, red and plain cycle starts past x 400
                // instead of 800.
                if (pos.x > 400 && coinCounter % 3 == 0) {
                    coin.value = 4;
                    coin.type = 2;
                    coin.modelInstance = cubicRun.assetPool.getCoinBlueModel();
                } else if (pos.x > 400 && coinCounter % 3 == 1) {
                    coin.value = 2;
                    coin.type = 1;
                    coin.modelInstance = cubicRun.assetPool.getCoinRedModel();
                } else if (pos.x > 400 && coinCounter % 3 == 2) {
                    coin.value = 1;
                    coin.type = 0;
                    coin.modelInstance = cubicRun.assetPool.getCoinModel();
                } else if (pos.x > 200 && coinCounter % 2 == 0) {
                    coin.value = 2;
                    coin.type = 1;
                    coin.modelInstance = cubicRun.assetPool.getCoinRedModel();
                } else {
                    coin.value = 1;
                    coin.type = 0;
                    coin.modelInstance = cubicRun.assetPool.getCoinModel();
                }
                break;
        }

        // setToTranslation replaces the whole transform, so the pooled instance loses any pose it
        // had from earlier use before the rotation is applied.
        coin.modelInstance.transform.setToTranslation(pos.x, pos.y, 0);
        coin.modelInstance.transform.rotate(0, 0, 0, 90);

        return coin;
    }

    /**
     * Type 0 gives a magnet and 1 gives double score; any other value gives a speed booster. Items
     * take the world manager from cubicRun, while coins take the one passed to createCoin.
     */
    public Item createItem(Vector2 pos, int type) {
        Item i;

        if (type == 0) {
            i = new MagnetItem();
            i.modelInstance = cubicRun.assetPool.getMagnetModel();
            ((MagnetItem) i).worldManager = cubicRun.worldManager;
        } else if (type == 1) {
            i = new DoubleScoreItem();
            i.modelInstance = cubicRun.assetPool.getDoubleScoreModel();
            ((DoubleScoreItem) i).worldManager = cubicRun.worldManager;
        } else {
            i = new SuperSpeedItem();
            i.modelInstance = cubicRun.assetPool.getSpeedBoosterModel();
            ((SuperSpeedItem) i).worldManager = cubicRun.worldManager;
        }

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(pos.x, pos.y);
        Body body = world.createBody(bodyDef);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.25f, 0.25f);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 1f;
        fixtureDef.isSensor = true;

        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(i);
        shape.dispose();

        i.body = body;
        i.worldPart = this;

        i.modelInstance.transform.setToTranslation(pos.x, pos.y, 0);
        // The rotation and scale come after the translation, so they act in the model's local
        // space and leave the item at pos.
        i.modelInstance.transform.rotate(0, 1, 0, -90);
        i.modelInstance.transform.scale(1.25f, 1.25f, 1.25f);

        return i;
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public Array<ModelInstance> getModels() {
        return models;
    }

    public void setModels(Array<ModelInstance> models) {
        this.models = models;
    }

    public Array<StaticBody> getStaticBodies() {
        return staticBodies;
    }

    public void setStaticBodies(Array<StaticBody> staticBodies) {
        this.staticBodies = staticBodies;
    }

    public Array<MovingBody> getMovingBodies() {
        return movingBodies;
    }

    public void setMovingBodies(Array<MovingBody> movingBodies) {
        this.movingBodies = movingBodies;
    }

    public Array<FallingBody> getFallingBodies() {
        return fallingBodies;
    }

    public void setFallingBodies(Array<FallingBody> fallingBodies) {
        this.fallingBodies = fallingBodies;
    }

    public Array<CoinSpawnArea> getCoinSpawnAreas() {
        return coinSpawnAreas;
    }

    public void setCoinSpawnAreas(Array<CoinSpawnArea> coinSpawnAreas) {
        this.coinSpawnAreas = coinSpawnAreas;
    }

    public Array<Item> getItems() {
        return items;
    }

    public void setItems(Array<Item> items) {
        this.items = items;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(float difficulty) {
        this.difficulty = difficulty;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getxStart() {
        return xStart;
    }

    public void setxStart(float xStart) {
        this.xStart = xStart;
    }

    public Vector2 getSaveEntryPoint() {
        return saveEntryPoint;
    }

    public void setSaveEntryPoint(Vector2 saveEntryPoint) {
        this.saveEntryPoint = saveEntryPoint;
    }

    public Array<Vector2> getItemSpawnPoints() {
        return itemSpawnPoints;
    }

    public void setItemSpawnPoints(Array<Vector2> itemSpawnPoints) {
        this.itemSpawnPoints = itemSpawnPoints;
    }

    public CubicRun getCubicRun() {
        return cubicRun;
    }

    public void setCubicRun(CubicRun cubicRun) {
        this.cubicRun = cubicRun;
    }

    /**
     * Takes one collected item out of the part. Its body is queued on the world manager's
     * bodiesToDestroy instead of being destroyed here, so the body is destroyed only when that
     * list is processed.
     */
    public void removeItem(Item item) {
        items.removeValue(item, false);
        cubicRun.worldManager.bodiesToDestroy.add(item.body);

        // removeValue with false compares by equals rather than identity.
        models.removeValue(item.modelInstance, false);

        if (item instanceof Coin) {
            Coin c = (Coin) item;

            // These thresholds match the types 0, 1 and 2 set in createCoin; any type above 1 goes
            // back to the blue pool.
            if (c.type <= 0)
                cubicRun.assetPool.returnCoinModel(item.modelInstance);
            else if (c.type <= 1) {
                cubicRun.assetPool.returnCoinRedModel(item.modelInstance);
            } else {
                cubicRun.assetPool.returnCoinBlueModel(item.modelInstance);
            }
        } else if (item instanceof MagnetItem) {
            cubicRun.assetPool.returnMagnetModel(item.modelInstance);
        } else if (item instanceof SuperSpeedItem) {
            cubicRun.assetPool.returnSpeedBoosterModel(item.modelInstance);
        } else if (item instanceof DoubleScoreItem) {
            cubicRun.assetPool.returnDoubleScoreModel(item.modelInstance);
        }
    }

    /**
     * Destroy all bodies of this worldpart
     */
    public void destroyBodies() {
        // The null checks let this run on a part whose arrays were never set.
        if (staticBodies != null) {
            for (StaticBody sb : staticBodies) {
                world.destroyBody(sb.body);
            }
        }

        if (movingBodies != null) {
            for (MovingBody mb : movingBodies) {
                world.destroyBody(mb.body);
            }
        }

        if (fallingBodies != null) {
            for (FallingBody fb : fallingBodies) {
                world.destroyBody(fb.body);
            }
        }

        // Item models go back to their pools here, but nothing is removed from items or models.
        // Items already passed to removeItem are no longer in the list, so their queued bodies are
        // not destroyed a second time.
        if (items != null) {
            for (Item i : items) {
                if (i instanceof Coin) {
                    if (((Coin) i).type <= 0)
                        cubicRun.assetPool.returnCoinModel(i.modelInstance);
                    else if (((Coin) i).type <= 1)
                        cubicRun.assetPool.returnCoinRedModel(i.modelInstance);
                    else
                        cubicRun.assetPool.returnCoinBlueModel(i.modelInstance);
                }
                else if (i instanceof MagnetItem)
                    cubicRun.assetPool.returnMagnetModel(i.modelInstance);
                else if (i instanceof SuperSpeedItem)
                    cubicRun.assetPool.returnSpeedBoosterModel(i.modelInstance);
                else if (i instanceof DoubleScoreItem)
                    cubicRun.assetPool.returnDoubleScoreModel(i.modelInstance);

                // Destroys the body immediately. Box2D forbids this while the world is stepping,
                // so this method must be called outside a step.
                world.destroyBody(i.body);
            }
        }
    }
}
