/*
 * Shows the player's saved statistics in a scrolling panel under a title bar, with a back button
 * and a credits button. The constructor builds the stage once. show resets the timers, rebuilds
 * the statistics text and centres the panel each time the screen appears. Each render frame slides
 * the title, panel and credits button by the factor AnimationHelper.applyFade gives for
 * timeSinceStart and fadeOutTimer, then draws the world, the stage and a black overlay. The back
 * button, the BACK key and the credits button all start the same fade-out, which after half a
 * second passes targetScreen to changeGameScreen.
 */
package com.qualera.cubicrun.gamescreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.qualera.cubicrun.CubicRun;
import com.qualera.cubicrun.shop.Statistics;
import com.qualera.cubicrun.utils.AnimationHelper;

public class StatsScreen implements Screen {

    /**
     * Passed to changeGameScreen once the fade-out finishes. The back button and BACK key set it
     * to MAINMENU_SCREEN, the credits button to CREDITS_SCREEN.
     */
    int targetScreen;
    /**
     * Seconds since show last ran; render adds delta each frame and feeds it to the slide
     * animation.
     */
    float timeSinceStart;

    Stage stage;
    CubicRun cubicRun;
    Label infoLabel;
    ImageButton mainMenuButton;

    Table root;
    Label statsLabel;

    ScrollPane scrollPane;
    Image scrollIndicatorUp, scrollIndicatorDown;

    TextButton creditsButton;

    /**
     * True once a leave action has started; every trigger checks it first, so a second click or
     * key press during the fade cannot replace targetScreen.
     */
    boolean fadeOut;
    /**
     * Separate batch used only for the full-screen black overlay; the alpha of its colour, not the
     * texture, sets how dark the overlay is.
     */
    Batch fadeBatch;
    /**
     * Seconds since the current fade-out began; each trigger and show reset it to 0.
     */
    float fadeOutTimer;

    public StatsScreen(CubicRun cubicRun) {
        this.cubicRun = cubicRun;

        // Width is fixed at 1080 units and height keeps the screen's aspect ratio with integer
        // division, e.g. a 1920x1080 screen gives 1080 * 1080 / 1920 = 607.
        stage = new Stage(new StretchViewport(1080, Gdx.graphics.getHeight() * 1080 / Gdx.graphics.getWidth()));

        infoLabel = new Label("Statistics", cubicRun.skin, "medium_bg_2");
        infoLabel.setWidth(stage.getWidth());
        infoLabel.setAlignment(Align.center);
        infoLabel.setPosition(0, stage.getHeight() - infoLabel.getHeight());

        mainMenuButton = new ImageButton(cubicRun.skin, "shop_back");
        mainMenuButton.setSize(200, infoLabel.getHeight());
        mainMenuButton.setPosition(0, stage.getHeight() - mainMenuButton.getHeight());
        mainMenuButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (!fadeOut) {
                    fadeOut = true;
                    fadeOutTimer = 0;
                    targetScreen = CubicRun.MAINMENU_SCREEN;
                }
            }
        });

        root = new Table();
        root.setBackground(cubicRun.skin.getDrawable("ui_bg"));
        root.setWidth(1000);

        statsLabel = new Label("", cubicRun.skin, "medium");
        statsLabel.setAlignment(Align.center);
        root.add(statsLabel);

        scrollPane = new ScrollPane(root);
        // This size is replaced in show, where pack sizes the pane to its content.
        scrollPane.setSize(1000, stage.getHeight() - infoLabel.getHeight() - 40);
        scrollPane.setPosition(40, 40);
        // Horizontal scrolling is off and vertical scrolling is on, so long statistics text
        // scrolls up and down only.
        scrollPane.setScrollingDisabled(true, false);

        scrollIndicatorUp = new Image(cubicRun.skin.getDrawable("scrollIndicatorUp"));
        scrollIndicatorUp.setWidth(stage.getWidth());
        scrollIndicatorUp.setPosition(0, scrollPane.getY());
        scrollIndicatorUp.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                return true;
            }
        });

        scrollIndicatorDown = new Image(cubicRun.skin.getDrawable("scrollIndicatorDown"));
        scrollIndicatorDown.setWidth(stage.getWidth());
        scrollIndicatorDown.setPosition(0, scrollPane.getY() + scrollPane.getHeight() - scrollIndicatorDown.getHeight());
        scrollIndicatorDown.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                return true;
            }
        });

        creditsButton = new TextButton("CREDITS", cubicRun.skin, "medium");
        creditsButton.pack();
        creditsButton.setPosition(stage.getWidth() / 2 - creditsButton.getWidth() / 2, 16);
        creditsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if(!fadeOut) {
                    fadeOut = true;
                    fadeOutTimer = 0;
                    targetScreen = CubicRun.CREDITS_SCREEN;
                }
            }
        });

        // Actors draw in the order they are added, so the title and back button sit above the
        // scroll pane as they slide past it.
        stage.addActor(creditsButton);
        stage.addActor(scrollPane);
        stage.addActor(infoLabel);
        stage.addActor(mainMenuButton);

        fadeOut = false;
        fadeBatch = new SpriteBatch();
        fadeOutTimer = 0;
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
        timeSinceStart = 0;
        // Refresh the text before pack so the pane takes the size of the current text; width is
        // then forced back to 1000 and the pane is centred vertically.
        refreshLabels();
        scrollPane.pack();
        scrollPane.setWidth(1000);
        scrollPane.setY(stage.getHeight() / 2 - scrollPane.getHeight() / 2);
        // Alpha 0 hides the black overlay until a fade-out raises it.
        fadeBatch.setColor(1, 1, 1, 0);
        fadeOutTimer = 0;
        fadeOut = false;
        cubicRun.platformCommunication.hideBannerBottom();
    }

    public void refreshLabels() {
        // The leading and blank lines pad the text; note the SlowMotion line reads
        // doubleScoreCollected.
        String text = "\n";
        text += "HighScore: " + Statistics.getHighScore() + "\n";
        text += "\n";
        text += "Runs: " + Statistics.runCount + "\n";
        text += "Jumps: " + Statistics.jumpCount + "\n";
        text += "Coins: " + Statistics.coinsCollected + "\n";
        text += "Magnets: " + Statistics.magnetCollected + "\n";
        text += "SlowMotion: " + Statistics.doubleScoreCollected + "\n";
        text += "SuperSpeed: " + Statistics.superSpeedCollected + "\n";
        statsLabel.setText(text);
    }

    @Override
    public void render(float delta) {

        // Same guard as the buttons: the key only starts a fade when none is running.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) && !fadeOut) {
            fadeOut = true;
            fadeOutTimer = 0;
            targetScreen = CubicRun.MAINMENU_SCREEN;
        }

        timeSinceStart += delta;

        //Set the title and back button according to the scene fading
        infoLabel.setY(stage.getHeight() + 200 - (200 + infoLabel.getHeight()) * AnimationHelper.applyFade(timeSinceStart, fadeOutTimer, 0.5f));
        mainMenuButton.setY(infoLabel.getY());

        // A factor of 1 gives stageHeight / 2 - height / 2, the centred position set in show; 0
        // puts the pane's bottom at the top edge.
        scrollPane.setY(stage.getHeight() - (stage.getHeight() / 2 + scrollPane.getHeight() / 2) * AnimationHelper.applyFade(timeSinceStart, fadeOutTimer, 0.5f));
        scrollIndicatorDown.setY(scrollPane.getY() + scrollPane.getHeight() - scrollIndicatorDown.getHeight());
        scrollIndicatorUp.setY(scrollPane.getY());

        // A factor of 1 puts the button 16 units above the bottom; 0 puts it exactly its own
        // height below the screen.
        creditsButton.setY(-creditsButton.getHeight() + (creditsButton.getHeight() + 16) * AnimationHelper.applyFade(timeSinceStart, fadeOutTimer, 0.5f));

        //Set the fading parameters
        if (fadeOut) {
            // The timer is checked before it grows, so the switch happens on the first frame after
            // it passes 0.5 s, when the overlay is already fully black.
            if (fadeOutTimer > 0.5f) {
                cubicRun.changeGameScreen(targetScreen);
            }
            fadeOutTimer += delta;
            // Alpha is fadeOutTimer / 0.5 capped at 1, e.g. 0.25 s gives 0.5.
            fadeBatch.setColor(1, 1, 1, fadeOutTimer / 0.5f < 1 ? fadeOutTimer / 0.5f : 1);
        }

        cubicRun.worldManager.render();

        //Stage stuff
        Gdx.gl.glClearColor(0.75f, 0.75f, 0.75f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        stage.act();
        stage.draw();

        //For the fader
        fadeBatch.begin();
        // Drawn every frame in screen pixels using the batch's default projection, not stage
        // units; the texture belongs to the asset manager and is not disposed here.
        fadeBatch.draw((Texture) cubicRun.assetManager.get("ui/black.png"), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        fadeBatch.end();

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
        // Only the stage and fadeBatch are owned by this screen.
        stage.dispose();
        fadeBatch.dispose();
    }
}
