/*
 * Builds the level as a chain of world parts laid end to end along x. At construction every file
 * in world/world_parts is read into a WorldPartEntry, and the start part is loaded at x = -5. Each
 * update drops the oldest part once it is well behind the player, and adds a random non-start part
 * when the player nears the end of the chain. xProgress is the shared cursor where the next part
 * begins. distanceToNextItem counts down until a part gets a power-up item instead of coins.
 */
package com.qualera.cubicrun.world;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.qualera.cubicrun.CubicRun;
import com.qualera.cubicrun.shop.Shop;
import com.qualera.cubicrun.world.worldparts.WorldPart;
import com.qualera.cubicrun.world.worldparts.WorldPartLoader;

import java.util.Comparator;

public class WorldGenerator {

    CubicRun cubicRun;

    WorldManager worldManager;
    WorldPartLoader worldPartLoader;
    Array<WorldPartEntry> worldPartEntries;
    Array<WorldPart> worldParts;

    /**
     * X coordinate where the next part will start; each added part advances it by that part's
     * width.
     */
    float xProgress;
    float difficulty;
    int coinCounter;
    int nextItem;
    /**
     * Distance in x the player still has to travel before a part carries an item; update subtracts
     * the player's movement since its last call.
     */
    float distanceToNextItem;
    float playerPrevX;

    /**
     * Position of start.wp in worldPartEntries; stays 0 if no such file is listed.
     */
    int startPartIndex;

    public WorldGenerator(WorldManager worldManager ,CubicRun cubicRun) {

        this.cubicRun = cubicRun;
        this.worldManager = worldManager;

        this.worldPartLoader = new WorldPartLoader();
        this.worldPartEntries = new Array<WorldPartEntry>();

        // Entries must be loaded before createStartWorldPart, which reads the start entry's
        // content.
        loadWorldPartEntries();
        this.worldParts = new Array<WorldPart>();
        this.xProgress = -5f;
        this.difficulty = 0;
        createStartWorldPart();

        // Picks item 0, 1 or 2; the first item distance lies in [10, 40), e.g. a random 0.5 gives
        // 1.5 * 10 + 10 = 25.
        this.nextItem = (int) (Math.random() * 3);
        this.distanceToNextItem = (float)(Math.random() * 3) * 10 + 10;

        this.playerPrevX = 0f;
    }

    /**
     * Destroys every part's bodies and the player's body, then reloads the start part at x = -5;
     * nextItem keeps its value from the previous run.
     */
    public void resetWorld() {
        for(WorldPart wp : worldParts) {
            wp.destroyBodies();
        }
        worldParts.clear();
        coinCounter = 0;
        worldManager.player.destroyBody();
        this.xProgress = -5f;
        this.difficulty = 0;

        this.distanceToNextItem = (float)(Math.random() * 3) * 10 + 10;

        this.playerPrevX = 0f;
        createStartWorldPart();
    }

    public void update() {
        distanceToNextItem -= worldManager.player.getX() - playerPrevX;
        playerPrevX = worldManager.player.getX();
        // Only the first part is checked, and it is dropped once its right end is more than 10
        // units behind the player, e.g. a part at -5 with width 20 ends at 15 and goes when the
        // player passes x = 25.
        float xStart = worldParts.get(0).getxStart();
        if(xStart + worldParts.get(0).getWidth() < worldManager.player.getX() - 10) {
            worldParts.get(0).destroyBodies();
            worldParts.removeIndex(0);
        }
        // A new part is needed when the point 16 units ahead lies past every part, because
        // getWorldPartIndexAt then returns size; difficulty rises by 1 per 100 units of x.
        if(worldParts.size <= getWorldPartIndexAt(worldManager.player.getX() + 16)) {
            this.difficulty = worldManager.player.getX() / 100;
            createNewWorldPart();
        }
    }

    public void createNewWorldPart() {
        Array<WorldPartEntry> fittingWorldParts = new Array<WorldPartEntry>(worldPartEntries);

        Sort sort = new Sort();
        sort.sort(fittingWorldParts, new Comparator<WorldPartEntry>() {
            @Override
            public int compare(WorldPartEntry o1, WorldPartEntry o2) {
                return (int)(1000 * (Math.abs(o2.difficulty - difficulty) - Math.abs(o1.difficulty - difficulty)));
            }
        });

        try {
            WorldPartEntry wpe;
            // Draws entries uniformly at random and retries on the start part, so this loop needs
            // at least one other entry to end.
            do {
                wpe = worldPartEntries.get((int) (Math.random() * worldPartEntries.size));
            } while (wpe.path.equals("world/world_parts/start.wp"));
            WorldPart wp = worldPartLoader.loadWorldPart(wpe.content, xProgress, 0, worldManager.world, cubicRun);
            // When the countdown has run out this part carries the pending item; otherwise it gets
            // only coins and the returned coin count is kept.
            if (distanceToNextItem <= 0) {
                wp.generateItems(nextItem, coinCounter, worldManager);
                int i;
                // Rerolls until the next item differs from the one just placed.
                do {
                    i = (int) (Math.random() * 3);
                } while (nextItem == i);
                nextItem = i;
                // Items 0, 1 and 2 take their base spacing from the magnet, slow motion and super
                // speed shop entries, then a random offset in [-15, 15) is added.
                if (nextItem == 0)
                    distanceToNextItem = Shop.getMagnetShopEntry().baseDistance;
                else if (nextItem == 1)
                    distanceToNextItem = Shop.getSlowMotionShopEntry().baseDistance;
                else if (nextItem == 2)
                    distanceToNextItem = Shop.getSuperSpeedShopEntry().baseDistance;
                distanceToNextItem += -15 + (float) (Math.random() * 30);
            } else
                coinCounter = wp.generateItems(-1, coinCounter, worldManager);
            worldParts.add(wp);
            xProgress += wp.getWidth();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void createStartWorldPart() {
        try {
            WorldPart wp = worldPartLoader.loadWorldPart(worldPartEntries.get(startPartIndex).content, xProgress, 0, worldManager.world, cubicRun);
            worldParts.add(wp);
            xProgress += wp.getWidth();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the first part whose right end lies beyond x, or worldParts.size when x
     * is past all of them; this relies on parts being stored in ascending x, as add and
     * removeIndex(0) keep them.
     */
    public int getWorldPartIndexAt(float x) {
        int i = 0;
        for(;i < worldParts.size; i++) {
            float xStart = worldParts.get(i).getxStart();
            if(x < xStart + worldParts.get(i).getWidth()) {
                break;
            }
        }
        return i;
    }

    private void loadWorldPartEntries() {
        int index = 0;
        for (FileHandle fileHandle : Gdx.files.internal("world/world_parts").list()) {
            WorldPartEntry worldPartEntry = new WorldPartEntry();
            worldPartEntry.path = fileHandle.path();
            // The second line of each file holds its difficulty; a file with fewer than two lines
            // or a non-numeric value there throws and stops loading.
            worldPartEntry.difficulty = Float.parseFloat(fileHandle.readString().split("\n")[1]);
            worldPartEntry.content = fileHandle.readString();
            worldPartEntries.add(worldPartEntry);
            if(worldPartEntry.path.equals("world/world_parts/start.wp")) {
                startPartIndex = index;
            }
            ++index;
        }
    }

    public Array<WorldPart> getWorldParts() {
        return worldParts;
    }

    /**
     * Raw text of one part file with its path and parsed difficulty, so parts can be rebuilt
     * without reading files again.
     */
    private class WorldPartEntry {
        public String path;
        public float difficulty;
        public String content;
    }

}
