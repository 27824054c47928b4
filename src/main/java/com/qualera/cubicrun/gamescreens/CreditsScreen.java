/*
 * Shows the credits text from a bundled file in a vertically scrolling panel under a title bar
 * with a back button, drawn after the game world is rendered. The constructor builds the stage
 * once. show reloads the text, resizes the panel and clears the fade state, and it must run before
 * render because render reads that state. Each render slides the title and panel using
 * AnimationHelper.applyFade on the entry time and the fade-out timer. When the back button or the
 * Android back key starts a fade-out, a black overlay darkens over half a second before the stats
 * screen is requested.
 */
package com.qualera.cubicrun.gamescreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.qualera.cubicrun.CubicRun;
import com.qualera.cubicrun.utils.AnimationHelper;

public class CreditsScreen implements Screen {
    Stage stage;
    CubicRun cubicRun;
    Label infoLabel;
    Table root;
    ScrollPane scrollPane;
    ImageButton mainMenuButton;
    Label creditsLabel;
    float timeSinceStart;
    Image scrollIndicatorUp;
    Image scrollIndicatorDown;
    boolean fadeOut;
    Batch fadeBatch;
    float fadeOutTimer;
    int targetScreen;

    public CreditsScreen(final CubicRun cubicRun) {
        this.cubicRun = cubicRun;

        // The stage is 1080 units wide, and its height keeps the screen's aspect ratio using
        // integer division; a 720x1600 screen gives 1600*1080/720 = 2400 units.
        stage = new Stage(new StretchViewport(1080, Gdx.graphics.getHeight() * 1080 / Gdx.graphics.getWidth()));

        //Info Label
        infoLabel = new Label("Credits", cubicRun.skin, "medium_bg_2");
        infoLabel.setWidth(stage.getWidth());
        infoLabel.setWrap(true);
        infoLabel.setAlignment(Align.center);
        // Puts the title flush with the stage's top edge; render recomputes this Y every frame.
        infoLabel.setPosition(0, stage.getHeight() - infoLabel.getHeight());

        //Main menu button
        mainMenuButton = new ImageButton(cubicRun.skin, "shop_back");
        mainMenuButton.setSize(200, infoLabel.getHeight());
        mainMenuButton.setPosition(0, stage.getHeight() - mainMenuButton.getHeight());
        // Starts the fade-out towards the stats screen; the fadeOut check keeps a second click
        // from restarting the timer.
        mainMenuButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (!fadeOut) {
                    fadeOut = true;
                    fadeOutTimer = 0;
                    targetScreen = CubicRun.STATS_SCREEN;
                }
            }
        });

        //Root table
        root = new Table();
        root.setBackground(cubicRun.skin.getDrawable("ui_bg"));
        root.setWidth(1000);

        //Label
        creditsLabel = new Label("", cubicRun.skin, "medium");
        creditsLabel.setAlignment(Align.center);
        root.add(creditsLabel);

        //ScrollPane
        scrollPane = new ScrollPane(root);
        scrollPane.setSize(1000, stage.getHeight() - infoLabel.getHeight() - 40);
        scrollPane.setPosition(40, 40);
        // Only horizontal scrolling is disabled, so the 1000-wide content scrolls vertically.
        scrollPane.setScrollingDisabled(true, false);

        //Down fade image
        scrollIndicatorUp = new Image(cubicRun.skin.getDrawable("scrollIndicatorUp"));
        scrollIndicatorUp.setWidth(stage.getWidth());
        scrollIndicatorUp.setPosition(0, scrollPane.getY());
        // Returning true reports every event this image receives as handled.
        scrollIndicatorUp.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                return true;
            }
        });

        //Up fade image
        scrollIndicatorDown = new Image(cubicRun.skin.getDrawable("scrollIndicatorDown"));
        scrollIndicatorDown.setWidth(stage.getWidth());
        scrollIndicatorDown.setPosition(0, scrollPane.getY() + scrollPane.getHeight() - scrollIndicatorDown.getHeight());
        scrollIndicatorDown.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                return true;
            }
        });

        stage.addActor(scrollPane);
        stage.addActor(infoLabel);
        stage.addActor(mainMenuButton);

        fadeOut = false;
        // A separate batch for the full-screen black overlay; its color alpha sets how dark the
        // overlay is.
        fadeBatch = new SpriteBatch();
        fadeOutTimer = 0;
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);

        timeSinceStart = 0;

        // The text must be set before pack, so that the pane's preferred size and the centering
        // below reflect the length of the credits.
        refreshLabels();

        scrollPane.pack();
        scrollPane.setWidth(1000);
        // Centers the pane vertically; render overwrites this Y each frame with the animated
        // value.
        scrollPane.setY(stage.getHeight() / 2 - scrollPane.getHeight() / 2);

        // Alpha 0 keeps the overlay invisible until a fade-out starts.
        fadeBatch.setColor(1, 1, 1, 0);
        fadeOutTimer = 0;
        fadeOut = false;

        cubicRun.platformCommunication.hideBannerBottom();
    }

    public void refreshLabels() {
        FileHandle fileHandle = Gdx.files.internal("credits/credits.txt");
        String text = fileHandle.readString();
        creditsLabel.setText(text);
    }

    @Override
    public void render(float delta) {
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) && !fadeOut) {
            fadeOut = true;
            fadeOutTimer = 0;
            targetScreen = CubicRun.STATS_SCREEN;
        }

        timeSinceStart += delta;

        // With an applyFade result of 1 this gives H - labelHeight, which puts the title at the
        // top. With 0 it gives H + 200, which is fully above the stage. The back button copies
        // this Y.
        infoLabel.setY(
                (stage.getHeight() + 200)
                        - (200 + infoLabel.getHeight())
                        * AnimationHelper.applyFade(timeSinceStart, fadeOutTimer, 0.5f));
        mainMenuButton.setY(infoLabel.getY());
        // The same factor moves the panel between Y = H, just above the stage, at 0 and the
        // centered H/2 - paneHeight/2 at 1.
        scrollPane.setY(
                stage.getHeight()
                        - (stage.getHeight() / 2 + scrollPane.getHeight() / 2)
                        * AnimationHelper.applyFade(timeSinceStart, fadeOutTimer, 0.5f));
        scrollIndicatorDown.setY(scrollPane.getY() + scrollPane.getHeight() - scrollIndicatorDown.getHeight());
        scrollIndicatorUp.setY(scrollPane.getY());

        //Fade out
        if (fadeOut) {
            // The switch is checked before the timer advances, so it happens on the first frame
            // after the timer has passed 0.5 seconds, when the overlay is already opaque.
            if (fadeOutTimer > 0.5f) {
                cubicRun.changeGameScreen(targetScreen);
            }
            fadeOutTimer += delta;
            // Alpha is fadeOutTimer / 0.5 clamped to 1, so at 0.25 seconds the overlay is half
            // opaque.
            fadeBatch.setColor(1, 1, 1, fadeOutTimer / 0.5f < 1 ? fadeOutTimer / 0.5f : 1);
        }

        //Render world
        cubicRun.worldManager.render();

        //Render ui
        Gdx.gl.glClearColor(0.75f, 0.75f, 0.75f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        stage.act();
        stage.draw();

        //Draw transition
        fadeBatch.begin();
        // Covers the whole screen in pixel coordinates every frame; while fadeOut is false the
        // alpha stays 0.
        fadeBatch.draw(
                (Texture) cubicRun.assetManager.get("ui/black.png"),
                0,
                0,
                Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight()
        );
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
        // The stage and the overlay batch both hold native resources and are released here.
        stage.dispose();
        fadeBatch.dispose();
    }
}
