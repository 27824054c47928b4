/*
 * Shows a centred logo on black while the asset manager loads, then moves to the main menu once at
 * least 1.5 s have passed and loading is complete. render() steps the loading each frame. The
 * first time progress reaches 1, it finishes loading and builds the asset pool and world manager
 * on cubicRun that later screens use.
 */
package com.qualera.cubicrun.gamescreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.qualera.cubicrun.CubicRun;
import com.qualera.cubicrun.utils.AssetPool;
import com.qualera.cubicrun.world.WorldManager;

public class SplashScreen implements Screen {

    CubicRun cubicRun;

    final float maxShowTime;
    float showTime;

    SpriteBatch batch;
    Texture logo;
    Camera cam;
    float width;
    float height;

    public SplashScreen(CubicRun cubicRun) {
        this.cubicRun = cubicRun;
        maxShowTime = 1.5f;
        showTime = 0;
        batch = new SpriteBatch();
        logo = new Texture(Gdx.files.internal("splashscreen/splashScreen.png"));
        cam = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // The logo is half the screen width wide and a quarter of it tall, a 2:1 box; e.g. a
        // 1080-wide screen gives 540x270.
        width = Gdx.graphics.getWidth()/2;
        height = Gdx.graphics.getWidth()/4;
    }

    @Override
    public void render(float delta) {
        // update() loads a little per call, so the logo keeps drawing; the null check ensures the
        // pool and world manager are built only once.
        cubicRun.assetManager.update();
        if(cubicRun.assetManager.getProgress() >= 1 && cubicRun.worldManager == null) {
            cubicRun.assetManager.finishLoading();
            cubicRun.assetPool = new AssetPool(cubicRun);
            cubicRun.worldManager = new WorldManager(cubicRun);
        }
        // Both conditions are needed: a fast load still shows the logo for 1.5 s, and a slow one
        // holds the splash until loading is done.
        if(showTime >= maxShowTime && cubicRun.assetManager.getProgress() >= 1) {
            cubicRun.changeGameScreen(CubicRun.MAINMENU_SCREEN);
        }
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        batch.setProjectionMatrix(cam.combined);
        // The camera is centred on the origin, so offsetting by half the size centres the logo.
        batch.draw(logo, -(width/2), -(height/2), width, height);
        batch.end();
        showTime += delta;
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {
        cubicRun.platformCommunication.hideBannerBottom();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        logo.dispose();
        batch.dispose();
    }
}
