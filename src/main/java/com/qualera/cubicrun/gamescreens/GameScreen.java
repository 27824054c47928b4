/*
 * Runs active play. Each render advances the world with the current touch state, draws it, and
 * overlays a score label and a coin counter. The labels slide in from the left over the first half
 * second after show and are resized to fit their text every frame. The coin counter's font swells
 * and shrinks according to the shared timeSinceLastCoin field.
 */
package com.qualera.cubicrun.gamescreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.qualera.cubicrun.CubicRun;
import com.qualera.cubicrun.shop.Shop;
import com.qualera.cubicrun.utils.InputHandlerGameScreen;

public class GameScreen implements Screen {
    private float timeSinceStart;
    CubicRun cubicRun;
    InputHandlerGameScreen inputHandler;
    Stage stage;
    Label scoreLabel;
    Label coinLabel;
    GlyphLayout glyphLayout;
    FPSLogger fpsLogger;
    /**
     * Static and public, so it is shared across instances and visible to other classes. Here it is
     * only set to 1 and increased by delta, and the coin label's scale is derived from it.
     */
    public static float timeSinceLastCoin;
    int coinsOnSessionStart;

    public GameScreen(final CubicRun cubicRun) {
        this.cubicRun = cubicRun;

        inputHandler = new InputHandlerGameScreen();

        stage = new Stage(new StretchViewport(1080, Gdx.graphics.getHeight() * 1080 / Gdx.graphics.getWidth()));

        //Score Label
        scoreLabel = new Label("SCORE: ", cubicRun.skin, "large_bg");
        scoreLabel.setPosition(-20, stage.getHeight() - scoreLabel.getHeight() - 32);

        //Coin label
        coinLabel = new Label("123456789", cubicRun.skin, "small_bg");
        // Both labels start at X = -20; render overwrites X with the slide-in value.
        coinLabel.setPosition(-20, scoreLabel.getY() - coinLabel.getHeight() - 32);

        glyphLayout = new GlyphLayout();

        stage.addActor(scoreLabel);
        stage.addActor(coinLabel);

        fpsLogger = new FPSLogger();
        timeSinceLastCoin = 1;
    }

    @Override
    public void show() {
        /** The game screen polls the touch state directly, so no input processor is set.
         */
        Gdx.input.setInputProcessor(null);

        coinsOnSessionStart = Shop.getCoinCount();

        timeSinceLastCoin = 1;
        // Restarts the label slide-in each time the screen is shown.
        timeSinceStart = 0.0f;

        cubicRun.platformCommunication.showBannerBottom();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.75f, 0.75f, 0.75f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        timeSinceStart += delta;

        // X moves from -500 to -20 as the fade factor goes from 0 to 1 over 0.5 seconds, ending
        // where the constructor placed the labels.
        scoreLabel.setX(
                -500 + 480 * Interpolation.fade.apply(Math.min(timeSinceStart / 0.5f, 1f))
        );
        coinLabel.setX(
                -500 + 480 * Interpolation.fade.apply(Math.min(timeSinceStart / 0.5f, 1f))
        );

        // Touch is polled here and passed to the world. The score is read after this update, so
        // the label shows the value for the current frame.
        cubicRun.worldManager.update(delta, Gdx.input.isTouched());
        cubicRun.worldManager.render();

        scoreLabel.setText(" " + (int) cubicRun.worldManager.getScore());
        coinLabel.setText(" \\ " + Shop.getCoinCount());
        glyphLayout.setText(scoreLabel.getStyle().font, scoreLabel.getText());
        // Each text is measured after it is set, and 64 units of padding are added. The coin width
        // is scaled by 1.25 to match the coin font's base scale.
        scoreLabel.setWidth(glyphLayout.width + 64);
        glyphLayout.setText(coinLabel.getStyle().font, coinLabel.getText());
        coinLabel.setWidth(glyphLayout.width * 1.25f + 64);

        timeSinceLastCoin += delta;
        // The scale is 1.25 plus up to 0.5: at timeSinceLastCoin 0, bounceIn(1) gives 1.75, and at
        // 0.25, bounceIn(0) gives 1.25.
        coinLabel.setFontScale(
                0.5f * Interpolation.bounceIn.apply(1 - (timeSinceLastCoin / 0.25f))
                +
                1.25f
        );

        stage.act();
        stage.draw();

        // FPSLogger prints the frame rate at most once per second.
        fpsLogger.log();
    }

    @Override
    public void resize(int width, int height) {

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
        stage.dispose();
    }
}
