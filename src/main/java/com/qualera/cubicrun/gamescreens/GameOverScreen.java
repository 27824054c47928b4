/*
 * Ends a run. On show it records the score in local statistics and, when the player is signed in,
 * on the platform; it then saves the shop and statistics values and fills the score and coin
 * labels. Each render keeps the world updating and drawing, slides the labels into place over half
 * a second and reveals the back button after that. It also derives from the world's camera timer
 * whether taps may act. A tap anywhere restarts the game, and the back button or back key returns
 * to the main menu. Either one starts a half-second black fade, after which the world is reset and
 * the screen changed.
 */
package com.qualera.cubicrun.gamescreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.qualera.cubicrun.CubicRun;
import com.qualera.cubicrun.shop.Shop;
import com.qualera.cubicrun.shop.Statistics;
import com.qualera.cubicrun.utils.InputHandler;

public class GameOverScreen implements Screen {
    Stage stage;
    CubicRun cubicRun;

    Label restartLabel;
    float timeSinceStart;
    Label scoreLabel;
    Label coinLabel;
    ImageButton mainMenuButton;
    int score;
    GlyphLayout glyphLayout;
    InputHandler inputHandler;
    boolean canRestart;
    boolean fadeOut;
    Batch batch;
    float fadeOutTimer;
    int targetScreen;
    InputMultiplexer inputMultiplexer;

    public GameOverScreen(CubicRun cubicRun) {
        this.cubicRun = cubicRun;

        inputHandler = new InputHandler();
        // Taps that the stage leaves unhandled arrive here. They start a fade to the game screen
        // only when canRestart is set and no fade is running, and they are always reported as
        // handled.
        inputHandler.setOnTouchListener(new InputHandler.OnTouchListener() {
            @Override
            public boolean onTouch(int screenX, int screenY, int pointer, int button) {
                if (canRestart) {
                    if (!fadeOut) {
                        fadeOut = true;
                        fadeOutTimer = 0;
                        targetScreen = CubicRun.GAME_SCREEN;
                    }
                }
                return true;
            }
        });

        stage = new Stage(new StretchViewport(1080, Gdx.graphics.getHeight() * 1080 / Gdx.graphics.getWidth()));

        restartLabel = new Label("TAP TO RESTART!", cubicRun.skin, "large_bg");
        restartLabel.setAlignment(Align.center);
        // At 1120 units wide and X = -20, the label overhangs each side of the 1080-wide stage by
        // 20 units, and its centered text sits at the stage's center.
        restartLabel.setWidth(1080 + 40);
        restartLabel.setPosition(-20, 300);

        scoreLabel = new Label("SCORE: ", cubicRun.skin, "large_bg");
        scoreLabel.setPosition(20, stage.getHeight() - scoreLabel.getHeight() - 32);

        coinLabel = new Label("\\", cubicRun.skin, "small_bg");
        coinLabel.setPosition(20, scoreLabel.getY() - coinLabel.getHeight() - 32);
        coinLabel.setFontScale(1.25f);

        mainMenuButton = new ImageButton(cubicRun.skin, "back");
        mainMenuButton.setSize(16 * 12, 16 * 8);
        mainMenuButton.setPosition(32, stage.getHeight() - mainMenuButton.getHeight() - 32);
        // Requires canRestart, like a tap, but targets the main menu.
        mainMenuButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (!fadeOut && canRestart) {
                    fadeOut = true;
                    fadeOutTimer = 0;
                    targetScreen = CubicRun.MAINMENU_SCREEN;
                }
            }
        });

        stage.addActor(restartLabel);
        stage.addActor(scoreLabel);
        stage.addActor(coinLabel);
        stage.addActor(mainMenuButton);

        glyphLayout = new GlyphLayout();

        batch = new SpriteBatch();
        fadeOut = false;

        // The stage is added first, so a click on the back button is consumed there and does not
        // also reach the tap handler as a restart.
        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(inputHandler);
    }

    @Override
    public void show() {
        System.out.println("GameOver");
        Gdx.input.setInputProcessor(inputMultiplexer);
        // Cleared so that taps arriving before the first render, which recomputes it, cannot
        // restart.
        canRestart = false;
        timeSinceStart = 0;

        // The score is cast to int once, so the statistics, the platform and the label below all
        // get the same value.
        score = (int) cubicRun.worldManager.getScore();

        Statistics.submitScore(score);
        // Any exception from the platform check or submission is ignored, so the local counters
        // below are still updated and saved.
        try {
           if (cubicRun.platformCommunication.isSignedIn()) {
               cubicRun.platformCommunication.submitScore(score);
           }
        } catch (Exception e) {
        }
        Statistics.runCount++;
        Statistics.saveValues();
        Shop.saveValues();

        //Labels
        scoreLabel.setText("" + score);
        scoreLabel.pack();
        coinLabel.setText("\\ " + Shop.getCoinCount());
        coinLabel.pack();

        //Back button
        mainMenuButton.setVisible(false);

        fadeOut = false;
        fadeOutTimer = 0;
        batch.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 0);

        cubicRun.platformCommunication.showBannerBottom();
    }

    @Override
    public void render(float delta) {
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) && !fadeOut) {
            fadeOut = true;
            fadeOutTimer = 0;
            targetScreen = CubicRun.MAINMENU_SCREEN;
        }

        Gdx.gl.glClearColor(0.75f, 0.75f, 0.75f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        timeSinceStart += delta;

        //Update labels
        scoreLabel.setX(
                (stage.getWidth() / 2 - scoreLabel.getWidth() / 2) * Interpolation.fade.apply(Math.min(timeSinceStart / 0.5f, 1f))
        );
        coinLabel.setX(
                (stage.getWidth() / 2 - coinLabel.getWidth() / 2) * Interpolation.fade.apply(Math.min(timeSinceStart / 0.5f, 1f))
        );
        // Y starts 20 units below the top and drops 300 units over the same half second; the coin
        // label follows 32 units beneath it.
        scoreLabel.setY(
                (stage.getHeight() - scoreLabel.getHeight() - 20)
                        - (300) * Interpolation.fade.apply(Math.min(timeSinceStart / 0.5f, 1f))
        );
        coinLabel.setY(
                scoreLabel.getY() - coinLabel.getHeight() - 32
        );

        if (timeSinceStart >= 0.5f && !mainMenuButton.isVisible()) {
            mainMenuButton.setVisible(true);
        }

        //canRestart
        if (cubicRun.worldManager.camDriveTimer < 0.5f && cubicRun.worldManager.camDriveTimer != 0)
            canRestart = false;
        else
            canRestart = true;

        // The world keeps animating, with false passed where the game screen passes the touch
        // state, so taps here never steer it.
        cubicRun.worldManager.update(delta, false);
        cubicRun.worldManager.render();
        stage.act();
        stage.draw();

        //Fade out
        if (fadeOut) {
            // The world is reset before the new screen is shown. For the game screen the start
            // animation is then skipped.
            if (fadeOutTimer > 0.5f) {
                cubicRun.worldManager.reset();
                cubicRun.changeGameScreen(targetScreen);
                cubicRun.worldManager.stopEndAnimation();
                if (targetScreen == CubicRun.GAME_SCREEN)
                    cubicRun.worldManager.skipStartAnimation();
            }

            // Alpha is set before the timer advances, so it lags one frame behind: fadeOutTimer /
            // 0.5, clamped to 1.
            batch.setColor(1, 1, 1, fadeOutTimer / 0.5f < 1 ? fadeOutTimer / 0.5f : 1);
            fadeOutTimer += delta;
        }
        // The overlay is drawn every frame after the stage and stays invisible at alpha 0 until a
        // fade-out starts.
        batch.begin();
        batch.draw(
                (Texture) cubicRun.assetManager.get("ui/black.png"),
                0,
                0,
                Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight()
        );
        batch.end();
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
        batch.dispose();
    }
}
