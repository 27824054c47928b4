/*
 * Runs the revive prompt over the still-running world: the panel slides in from the left, then
 * slides out to the right and hands over to game over once fadeOut has run for 0.25 s. fadeOut is
 * set either by a tap reaching the InputHandler or by 4 s passing. render() checks it every frame
 * and also keeps the score and coin labels sized to their text. show() resets the timers, starts
 * the world's end animation and jumps to game over when no revives remain, while the REVIVE button
 * skips the fade and returns to the game.
 */
package com.qualera.cubicrun.gamescreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.qualera.cubicrun.CubicRun;
import com.qualera.cubicrun.shop.Shop;
import com.qualera.cubicrun.utils.AnimationHelper;
import com.qualera.cubicrun.utils.InputHandler;

/**
 * Offered after a death. Tapping the screen or waiting 4 s slides it out and moves to game over.
 * REVIVE returns to the game screen.
 */
public class ReviveScreen implements Screen{

    CubicRun cubicRun;

    Stage stage;

    Label scoreLabel;
    Label coinLabel;

    GlyphLayout glyphLayout;

    Label reviveLabel;
    TextButton reviveButton;
    Image reviveIcon;
    Image reviveIconBg;
    Image reviveIconBg0;
    Group reviveIconGroup;
    Label dismissLabel;

    Table reviveTable;

    InputMultiplexer inputMultiplexer;
    InputHandler inputHandler;

    int coinsOnSessionStart;
    /**
     * Public and static, so code outside this screen can reset it; at 0 the coin label is drawn at
     * scale 1.75, settling to 1.25 by 0.25 s (see render()).
     */
    public static float timeSinceLastCoin;

    private float timeSinceStart;
    boolean fadeOut;
    float fadeOutTimer;

    FPSLogger fpsLogger;

    public ReviveScreen(final CubicRun cubicRun) {
        this.cubicRun = cubicRun;

        inputHandler = new InputHandler();
        // Any touch the stage doesn't consume starts the slide-out once; later touches are
        // swallowed without restarting the timer.
        inputHandler.setOnTouchListener(new InputHandler.OnTouchListener() {
            @Override
            public boolean onTouch(int screenX, int screenY, int pointer, int button) {
                if(!fadeOut) {
                    fadeOut = true;
                    fadeOutTimer = 0;
                }
                return true;
            }
        });

        // Same 1080-wide virtual stage as the other screens, with its height following the
        // screen's aspect ratio.
        stage = new Stage(new StretchViewport(1080, Gdx.graphics.getHeight()*1080/ Gdx.graphics.getWidth()));
        scoreLabel = new Label("SCORE: ", cubicRun.skin, "large_bg");
        scoreLabel.setPosition(-20, stage.getHeight() - scoreLabel.getHeight() - 32);

        coinLabel = new Label("123456789", cubicRun.skin, "small_bg");
        coinLabel.setPosition(-20, scoreLabel.getY()-coinLabel.getHeight()-32);

        glyphLayout = new GlyphLayout();

        // The text is rebuilt in show(), so the revive count is current on every visit.
        reviveLabel = new Label("Do you want to revive your player? \n"+Shop.getReviveCount()+" revive(s) left", cubicRun.skin, "small_bg");
        reviveLabel.setAlignment(Align.center);
        reviveLabel.setWrap(true);
        reviveLabel.setWidth(700);

        reviveButton = new TextButton("REVIVE", cubicRun.skin, "large");
        reviveButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The screen is switched first, then the world is told to skip the start
                // animation, stop the end animation and revive; one revive is then spent.
                cubicRun.changeGameScreen(CubicRun.GAME_SCREEN);
                cubicRun.worldManager.skipStartAnimation();
                cubicRun.worldManager.stopEndAnimation();
                cubicRun.worldManager.startRevive();
                Shop.setReviveCount(Shop.getReviveCount()-1);
            }
        });

        reviveIcon = new Image(cubicRun.skin.getDrawable("reviveIcon"));
        reviveIcon.setSize(320, 320);
        reviveIcon.setPosition(20, 20);

        reviveIconBg = new Image(cubicRun.skin.getDrawable("grey_bg"));
        reviveIconBg.setSize(360, 360);
        reviveIconBg0 = new Image(cubicRun.skin.getDrawable("grey_bg"));
        reviveIconBg0.setSize(360, 360);

        reviveIconGroup = new Group();
        reviveIconGroup.addActor(reviveIcon);
        reviveIconGroup.addActor(reviveIconBg);
        reviveIconGroup.addActor(reviveIconBg0);


        dismissLabel = new Label("Tap screen to skip", cubicRun.skin, "small_bg");
        dismissLabel.pack();

        reviveTable = new Table();
        reviveTable.setWidth(stage.getWidth());
        // The rows stack the icon, the prompt, the button and the skip hint, centred across the
        // full stage width.
        reviveTable.add(reviveIconGroup).padTop(64
        ).align(Align.center).size(360, 360).row();
        reviveTable.add(reviveLabel).padTop(64).align(Align.center).width(reviveLabel.getWidth()).row();
        reviveTable.add(reviveButton).padTop(64).align(Align.center).row();
        reviveTable.add(dismissLabel).padTop(128).align(Align.center).row();
        reviveTable.setPosition(0, stage.getHeight()/2);
        stage.addActor(scoreLabel);
        stage.addActor(coinLabel);
        stage.addActor(reviveTable);
        stage.addActor(reviveTable);

        fpsLogger = new FPSLogger();
        inputMultiplexer = new InputMultiplexer();
        // The stage comes first, so a press on REVIVE is handled by the button before the
        // tap-anywhere handler.
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(inputHandler);
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(inputMultiplexer);
        coinsOnSessionStart = Shop.getCoinCount();
        timeSinceLastCoin = 1;
        // The timers restart on each visit, so the slide-in and the 4 s countdown begin from zero.
        timeSinceStart = 0;
        fadeOutTimer = 0;
        fadeOut = false;
        cubicRun.worldManager.endAnimation();
        reviveLabel.setText("Do you want to revive your player? \n"+Shop.getReviveCount()+" revive(s) left");
        // With no revives left, go straight to game over. endAnimation() has still been started
        // above.
        if(Shop.getReviveCount() <= 0) {
            cubicRun.changeGameScreen(CubicRun.GAMEOVER_SCREEN);
        }
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.75f, 0.75f, 0.75f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        timeSinceStart += delta;
        // After 4 s without a tap, the slide-out starts on its own.
        if(timeSinceStart > 4 && !fadeOut) {
            fadeOut = true;
            fadeOutTimer = 0;
        }
        if(fadeOut) {
            fadeOutTimer += delta;
        }
        // Once this passes 0.25 it triggers on every frame; the panel position below is still
        // applied in the same frame.
        if(fadeOutTimer > 0.25f) {
            cubicRun.changeGameScreen(CubicRun.GAMEOVER_SCREEN);
        }
        if(!fadeOut) {
            // Slide-in: x = -W + W*f, so as f goes from 0 to 1 the panel moves from fully off the
            // left edge to x = 0; the slide-out branch moves it from 0 towards +W.
            reviveTable.setX(-stage.getWidth()+stage.getWidth()*AnimationHelper.applyFade(timeSinceStart, 0, 0.25f));
        } else {
            reviveTable.setX(0+stage.getWidth()*AnimationHelper.applyFade(fadeOutTimer, 0, 0.25f));
        }
        cubicRun.worldManager.update(delta, false);
        cubicRun.worldManager.render();
        scoreLabel.setText(" " + (int) cubicRun.worldManager.getScore());
        coinLabel.setText(" \\ " + Shop.getCoinCount());
        glyphLayout.setText(scoreLabel.getStyle().font, scoreLabel.getText());
        // Labels are resized to their text each frame; the score width is the text width + 64,
        // e.g. 300 becomes 364, and the coin width is scaled by 1.25 to fit its enlarged font.
        scoreLabel.setWidth(glyphLayout.width + 64);
        glyphLayout.setText(coinLabel.getStyle().font, coinLabel.getText());
        coinLabel.setWidth(glyphLayout.width * 1.25f + 64);
        timeSinceLastCoin += delta;
        // Font scale = 0.5 * bounceIn(1 - t/0.25) + 1.25: at t = 0 it is 0.5*1 + 1.25 = 1.75, and
        // at t = 0.25 it is 1.25.
        coinLabel.setFontScale(0.25f / 0.5f * Interpolation.bounceIn.apply(1 - timeSinceLastCoin / 0.25f) + 1.25f);
        stage.act();
        stage.draw();
        // Writes the frame rate to the app log, at most once per second.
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
        // Only the stage is created here; the world manager lives on cubicRun.
        stage.dispose();
    }
}
