/*
 * Shows the main menu over the live game world: a tap anywhere starts a run, while the shop and
 * stats buttons first fade the screen to black and then switch screens. The constructor builds a
 * scene2d stage and a touch handler behind one input multiplexer. show() installs that multiplexer
 * and resets the world and the shown counts. render() animates the UI, advances the world and
 * draws the black overlay each frame. The button listeners and render() share fadeOut,
 * fadeOutTimer and targetScreen: a click sets them, and render() performs the switch once the
 * timer passes 0.5 s.
 */
package com.qualera.cubicrun.gamescreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.qualera.cubicrun.CubicRun;
import com.qualera.cubicrun.shop.Shop;
import com.qualera.cubicrun.shop.Statistics;
import com.qualera.cubicrun.utils.AnimationHelper;
import com.qualera.cubicrun.utils.InputHandler;
import com.qualera.cubicrun.world.WorldManager;

public class MainMenuScreen implements Screen, InputHandler.OnTouchListener{

    CubicRun cubicRun;
    InputMultiplexer inputMultiplexer;
    Label startLabel;
    Label highScoreLabel;
    Label coinLabel;
    ImageButton shopButton;
    ImageButton statsButton;
    ImageButton leaderboardsButton;
    Table sideBarTable;
    InputHandler inputHandler;
    Stage stage;

    /**
     * Seconds since show(); it drives the slide-in of the labels and sidebar in render().
     */
    float timeSinceStart;
    /**
     * Set by the shop and stats buttons; while it is true, render() counts fadeOutTimer up,
     * darkens the overlay and finally opens targetScreen.
     */
    boolean fadeOut;
    float fadeOutTimer;
    /**
     * Separate batch for the full-screen black overlay; its colour alpha is the fade amount, and 0
     * makes the overlay invisible.
     */
    Batch fadeBatch;
    int targetScreen;

    public MainMenuScreen(final CubicRun cubicRun) {
        this.cubicRun = cubicRun;
        // The virtual width is fixed at 1080 and the height follows the screen's aspect ratio,
        // e.g. a 720x1280 screen gives 1280*1080/720 = 1920; the integer division drops any
        // fraction.
        stage = new Stage(new StretchViewport(1080, Gdx.graphics.getHeight()*1080/Gdx.graphics.getWidth()));
        startLabel = new Label("TAP TO START!", cubicRun.skin, "large_bg");
        startLabel.setAlignment(Align.center);
        startLabel.setWidth(1120);
        // The label is wider than the 1080 stage and shifted 20 to the left, so its background
        // overhangs both edges.
        startLabel.setPosition(-20, 20);

        highScoreLabel = new Label("\\0", cubicRun.skin, "medium_bg_2");
        highScoreLabel.setAlignment(Align.left);
        highScoreLabel.setWidth(stage.getWidth() / 2);
        highScoreLabel.setWrap(true);
        highScoreLabel.setPosition(0, stage.getHeight()-highScoreLabel.getHeight());

        coinLabel = new Label("\\"+Shop.getCoinCount(), cubicRun.skin, "medium_bg_2");
        coinLabel.setAlignment(Align.right);
        coinLabel.setWidth(stage.getWidth() / 2);
        coinLabel.setWrap(true);
        coinLabel.setPosition(540, stage.getHeight()-coinLabel.getHeight());

        shopButton = new ImageButton(cubicRun.skin, "shop_button");
        // Shop and stats clicks don't switch at once; they restart the fade and record the
        // destination, and render() does the switch.
        shopButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                fadeOut = true;
                fadeOutTimer = 0;
                targetScreen = CubicRun.SHOP_SCREEN;
                System.out.println("ShopScreen");
            }
        });

        statsButton = new ImageButton(cubicRun.skin, "stats_button");
        statsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                fadeOut = true;
                fadeOutTimer = 0;
                targetScreen = CubicRun.STATS_SCREEN;
                System.out.println("StatsScreen");
            }
        });

        leaderboardsButton = new ImageButton(cubicRun.skin, "leaderboards_button");
        // Unlike the other two buttons, this one leaves the screen as it is and asks the platform
        // layer to show the leaderboard.
        leaderboardsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                cubicRun.platformCommunication.showLeaderboard();
            }
        });

        sideBarTable = new Table();
        sideBarTable.background(cubicRun.skin.getDrawable("grey_bg"));
        sideBarTable.setSize(200, 600);
        sideBarTable.setPosition(stage.getWidth()-sideBarTable.getWidth(), stage.getHeight()/2);
        sideBarTable.add(shopButton).width(200).height(200).row();
        sideBarTable.add(statsButton).width(200).height(200).row();
        sideBarTable.add(leaderboardsButton).width(200).height(200).row();
        // Final placement: at the right edge, below the coin label with a 50-unit gap; render()
        // later overrides the x for the slide animation.
        sideBarTable.setPosition(stage.getWidth()-sideBarTable.getWidth(), stage.getHeight()-coinLabel.getHeight()-50-sideBarTable.getHeight());

        stage.addActor(sideBarTable);
        stage.addActor(highScoreLabel);
        stage.addActor(coinLabel);
        stage.addActor(startLabel);

        fadeBatch = new SpriteBatch();

        inputHandler = new InputHandler();
        inputHandler.setOnTouchListener(this);

        inputMultiplexer = new InputMultiplexer();
        // The stage is added first, so its buttons get each touch before InputHandler, whose
        // onTouch starts the game.
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(inputHandler);

    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(inputMultiplexer);
        // The splash screen normally creates the world manager; this covers the case where it is
        // still null.
        if(cubicRun.worldManager == null) {
            cubicRun.worldManager = new WorldManager(cubicRun);
        }
        cubicRun.worldManager.reset();
        highScoreLabel.setText(""+Statistics.getHighScore());
        coinLabel.setText("\\"+Shop.getCoinCount());
        System.out.println(cubicRun.worldManager.cam.position);
        timeSinceStart = 0;
        // Alpha 0 hides the black overlay, and the fade state is cleared so each visit starts
        // without a pending switch.
        fadeBatch.setColor(1, 1, 1, 0);
        fadeOutTimer = 0;
        fadeOut = false;
        cubicRun.platformCommunication.hideBannerBottom();
    }

    @Override
    public void render(float delta) {
        timeSinceStart += delta;
        // All three UI pieces slide by the same applyFade factor f; here y = -h + (h+20)*f, so f =
        // 0 puts the label just below the screen and f = 1 puts it at y = 20.
        startLabel.setY(-startLabel.getHeight()+(startLabel.getHeight()+20)*AnimationHelper.applyFade(timeSinceStart, fadeOutTimer, 0.5f));
        coinLabel.setY(stage.getHeight()-coinLabel.getHeight()*AnimationHelper.applyFade(timeSinceStart, fadeOutTimer, 0.5f));
        highScoreLabel.setY(coinLabel.getY());
        sideBarTable.setX(stage.getWidth()-sideBarTable.getWidth()*AnimationHelper.applyFade(timeSinceStart, fadeOutTimer, 0.5f));
        // The switch is checked before the timer advances, so it happens on the first frame after
        // fadeOutTimer exceeds 0.5; alpha is timer/0.5 capped at 1, e.g. 0.25 s gives 0.5.
        if(fadeOut) {
            if(fadeOutTimer > 0.5f) {
                cubicRun.changeGameScreen(targetScreen);
            }
            fadeOutTimer += delta;
            fadeBatch.setColor(1,1,1,fadeOutTimer/0.5f < 1 ? fadeOutTimer/0.5f : 1);
        }
        Gdx.gl.glClearColor(0.75f, 0.75f, 0.75f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        // Draw order sets the layering: the world first, then the stage UI, then the overlay on
        // top of both.
        cubicRun.worldManager.update(delta, false);
        cubicRun.worldManager.render();
        stage.act();
        stage.draw();
        fadeBatch.begin();
        // The overlay is drawn every frame even when it is fully transparent; the batch's default
        // projection is in screen pixels, so the texture covers the whole screen.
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
        // Frees the stage and the overlay batch that this screen created.
        stage.dispose();
        fadeBatch.dispose();
    }

    @Override
    public boolean onTouch(int screenX, int screenY, int pointer, int button) {
        Gdx.app.log("i", "onTouch");
        // Switches to the game screen and only then starts the world's start animation; returning
        // false reports the touch as unhandled.
        cubicRun.changeGameScreen(CubicRun.GAME_SCREEN);
        cubicRun.worldManager.startAnimation();
        return false;
    }
}
