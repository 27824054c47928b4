package com.qualera.cubicrun.utils;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.utils.Array;
import com.qualera.cubicrun.CubicRun;

/**
 * Wraps collected models to not instantiate over and over again.
 */

public class AssetPool {

    // 3D
    Array<ModelInstance> coinModelPool,
                         coinRedModelPool,
                         coinBlueModelPool,
                         magnetModelPool,
                         doubleScoreModelPool,
                         speedBoosterModelPool;

    /**
     * Every model path below must already be loaded in the asset manager, or get fails during
     * construction.
     */
    public AssetPool(CubicRun game) {
        this.coinModelPool = new Array<>(32);
        this.coinRedModelPool = new Array<>(32);
        this.coinBlueModelPool = new Array<>(32);
        // These capacities match the fill loops, so filling the pools never grows the arrays.
        this.magnetModelPool = new Array<>(8);
        this.doubleScoreModelPool = new Array<>(8);
        this.speedBoosterModelPool = new Array<>(8);

        Model coinModel       = game.assetManager.get("world/misc/coin.g3db");
        Model coinRedModel    = game.assetManager.get("world/misc/coinRed.g3db");
        Model coinBlueModel   = game.assetManager.get("world/misc/coinBlue.g3db");
        Model magnetModel     = game.assetManager.get("world/misc/magnet.g3db");
        Model doubleScoreModel   = game.assetManager.get("world/misc/doublescore.g3db");
        Model speedBoosterModel       = game.assetManager.get("world/misc/speedbooster.g3db");

        // Pools are filled once and never refilled, so at most 32 of each coin type and 8 of each
        // pickup can be out at the same time.
        for(int i = 0; i < 32; i++) {
            coinModelPool.add(new ModelInstance(coinModel));
            coinRedModelPool.add(new ModelInstance(coinRedModel));
            coinBlueModelPool.add(new ModelInstance(coinBlueModel));
        }
        for(int i = 0; i < 8; i++) {
            magnetModelPool.add(new ModelInstance(magnetModel));
            doubleScoreModelPool.add(new ModelInstance(doubleScoreModel));
            speedBoosterModelPool.add(new ModelInstance(speedBoosterModel));
        }
    }

    /**
     * Get 3D coin model.
     * @return model
     */
    public ModelInstance getCoinModel() {
        // This throws once the pool is empty, so every instance taken must be handed back before
        // the limit is reached.
        ModelInstance model = coinModelPool.get(0);
        // Removing index 0 shifts the remaining entries down. Returned instances go to the end, so
        // the pool hands them out in first-in, first-out order.
        coinModelPool.removeIndex(0);
        return model;
    }

    /**
     * Return a coin model to the pool.
     * @param model model to collect
     */
    public void returnCoinModel(ModelInstance model) {
        // Nothing stops the same instance from being added twice, which would let two callers
        // receive it at once.
        coinModelPool.add(model);
    }

    /**
     * Get 3D coin red model.
     * @return model
     */
    public ModelInstance getCoinRedModel() {
        ModelInstance model = coinRedModelPool.get(0);
        coinRedModelPool.removeIndex(0);
        return model;
    }

    /**
     * Return a coin red model to the pool.
     * @param model model to collect
     */
    public void returnCoinRedModel(ModelInstance model) {
        coinRedModelPool.add(model);
    }

    /**
     * Get 3D coin blue model.
     * @return model
     */
    public ModelInstance getCoinBlueModel() {
        ModelInstance model = coinBlueModelPool.get(0);
        coinBlueModelPool.removeIndex(0);
        return model;
    }

    /**
     * Return a coin blue model to the pool.
     * @param model model to collect
     */
    public void returnCoinBlueModel(ModelInstance model) {
        coinBlueModelPool.add(model);
    }

    /**
     * Get 3D magnet model.
     * @return model
     */
    public ModelInstance getMagnetModel() {
        ModelInstance model = magnetModelPool.get(0);
        // This removes the first entry that equals the instance read from index 0, which is that
        // same entry.
        magnetModelPool.removeValue(model, false);
        return model;
    }

    /**
     * Return a magnet model to the pool.
     * @param model model to collect
     */
    public void returnMagnetModel(ModelInstance model) {
        magnetModelPool.add(model);
    }

    /**
     * Get 3D doublescore model.
     * @return model
     */
    public ModelInstance getDoubleScoreModel() {
        ModelInstance model = doubleScoreModelPool.get(0);
        doubleScoreModelPool.removeValue(model, false);
        return model;
    }

    /**
     * Return a doublescore model to the pool.
     * @param model model to collect
     */
    public void returnDoubleScoreModel(ModelInstance model) {
        doubleScoreModelPool.add(model);
    }

    /**
     * Get 3D Speedbooster model.
     * @return model
     */
    public ModelInstance getSpeedBoosterModel() {
        ModelInstance model = speedBoosterModelPool.get(0);
        speedBoosterModelPool.removeValue(model, false);
        return model;
    }

    /**
     * Return a Speedbooster model to the pool.
     * @param model model to collect
     */
    public void returnSpeedBoosterModel(ModelInstance model) {
        speedBoosterModelPool.add(model);
    }
}
