/*
 * Splits a horizontal strip centred on x into points spaced one unit apart, each in the middle of
 * its cell. Each point is kept here and also added to the world part's item spawn list.
 */
package com.qualera.cubicrun.world.worldparts;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class CoinSpawnArea {

    Array<Vector2> spawnPoints;

    public CoinSpawnArea(float x, float y, float w, float h, WorldPart worldPart) {
        spawnPoints = new Array<Vector2>();
        for(int i = 0; i <= w-1; i++) {
            // Example: with w = 3 and x = 0, i runs from 0 to 2 and gives points at x = -1, 0 and
            // 1.
            Vector2 spawnPoint = new Vector2(i + 0.5f + (x - w / 2), y);

            spawnPoints.add(spawnPoint);
            worldPart.getItemSpawnPoints().add(spawnPoint);
        }
    }

    public Array<Vector2> getSpawnPoints() {
        return spawnPoints;
    }
}
