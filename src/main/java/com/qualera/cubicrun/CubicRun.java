/*
 * Serves as the libGDX entry point: it builds the shared UI resources and owns every game screen.
 * create turns on back-key capture and runs init. init loads textures, saved shop and statistics
 * values, the VisUI skin and every named style. create then builds the eight screens, each given
 * this instance, and shows the splash screen. Screens reach shared state through the public fields
 * skin, assetManager and platformCommunication. changeGameScreen switches screens by index and
 * keeps screenIndex matched to the shown screen. getPlayerModel picks the 3D character model from
 * the shop's selected character.
 */
package com.qualera.cubicrun;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.qualera.cubicrun.gamescreens.CreditsScreen;
import com.qualera.cubicrun.gamescreens.GameOverScreen;
import com.qualera.cubicrun.gamescreens.GameScreen;
import com.qualera.cubicrun.gamescreens.MainMenuScreen;
import com.qualera.cubicrun.gamescreens.ReviveScreen;
import com.qualera.cubicrun.gamescreens.ShopScreen;
import com.qualera.cubicrun.gamescreens.SplashScreen;
import com.qualera.cubicrun.gamescreens.StatsScreen;
import com.qualera.cubicrun.platforms.PlatformCommunication;
import com.qualera.cubicrun.shop.Shop;
import com.qualera.cubicrun.shop.Statistics;
import com.qualera.cubicrun.utils.AssetPool;
import com.qualera.cubicrun.world.WorldManager;
import com.kotcrab.vis.ui.VisUI;

public class CubicRun extends Game {

	/**
	 * Each constant is the array slot filled in create. The values must stay unique and within 0
	 * to 7 to match the eight-element array.
	 */
	public static final int SPLASH_SCREEN = 0;
	public static final int MAINMENU_SCREEN = 1;
	public static final int GAME_SCREEN = 2;
	public static final int GAMEOVER_SCREEN = 3;
	public static final int SHOP_SCREEN = 4;
	public static final int STATS_SCREEN = 5;
	public static final int REVIVE_SCREEN = 6;
	public static final int CREDITS_SCREEN = 7;

	/**
	 * Bridge to native features, supplied by the launcher through the constructor.
	 */
	public PlatformCommunication platformCommunication;
	public WorldManager worldManager;
	public Screen[] gameScreens;
	/**
	 * Index of the screen most recently passed to changeGameScreen.
	 */
	public int screenIndex;
	public Skin skin;
	public AssetManager assetManager;
	public AssetPool assetPool;

	public CubicRun(PlatformCommunication platformCommunication) {
		this.platformCommunication = platformCommunication;
	}

	@Override
	public void create() {
		//Needed so that android BACK button works
		Gdx.input.setCatchBackKey(true);

		//Internal variables setup first because needed from game screen
		init();

		//Setup GameScreens
		gameScreens = new Screen[8];
		gameScreens[SPLASH_SCREEN] = new SplashScreen(this);
		gameScreens[MAINMENU_SCREEN] = new MainMenuScreen(this);
		gameScreens[GAME_SCREEN] = new GameScreen(this);
		gameScreens[GAMEOVER_SCREEN] = new GameOverScreen(this);
		gameScreens[SHOP_SCREEN] = new ShopScreen(this);
		gameScreens[STATS_SCREEN] = new StatsScreen(this);
		gameScreens[REVIVE_SCREEN] = new ReviveScreen(this);
		gameScreens[CREDITS_SCREEN] = new CreditsScreen(this);

		// The splash screen is the first one shown.
		changeGameScreen(SPLASH_SCREEN);
	}

	/**
	 * setScreen hides the current screen and shows the new one. An index outside 0 to 7 throws
	 * ArrayIndexOutOfBoundsException while the array is read, before screenIndex is touched.
	 */
	public void changeGameScreen(int screenIndex) {
		setScreen(gameScreens[screenIndex]);
		this.screenIndex = screenIndex;
	}

	public void init() {
		assetManager = new AssetManager();
		// The UI textures are queued here and loaded synchronously below, because the skin entries
		// further down fetch them with get, and get throws for assets that have not finished
		// loading.
		assetManager.load("ui/black.png", Texture.class);

		assetManager.load("ui/back.png", Texture.class);

		assetManager.load("ui/coinIcon.png", Texture.class);

		assetManager.load("ui/magnetIcon.png", Texture.class);

		assetManager.load("ui/slowMotionIcon.png", Texture.class);

		assetManager.load("ui/doubleScoreIcon.png", Texture.class);

		assetManager.load("ui/superSpeedIcon.png", Texture.class);

		assetManager.load("ui/reviveIcon.png", Texture.class);

		assetManager.load("ui/scrollIndicatorDown.png", Texture.class);

		assetManager.load("ui/scrollIndicatorUp.png", Texture.class);

		assetManager.load("ui/grey_bg.png", Texture.class);

		assetManager.load("ui/dialog_bg.png", Texture.class);

		assetManager.load("ui/shopIcon.png", Texture.class);

		assetManager.load("ui/statsIcon.png", Texture.class);

		assetManager.load("ui/leaderboardsIcon.png", Texture.class);

		assetManager.load("ui/default.png", Texture.class);

		assetManager.load("ui/dickbutt.png", Texture.class);

		assetManager.load("ui/dickbutt_black.png", Texture.class);

		assetManager.load("ui/king.png", Texture.class);

		// Blocks until every texture queued so far is loaded.
		assetManager.finishLoading();

		// Saved shop and statistics values are read once the textures are ready. getPlayerModel
		// later depends on Shop.shopInventory.selectedChar.
		Shop.loadValues();

		Statistics.loadValues();

		// Character and world models are only queued, and nothing in init waits for them.
		// assetManager.get on any of these models throws until the manager has finished loading
		// them.
		assetManager.load("char/default.g3db", Model.class);
		assetManager.load("char/dickbutt.g3db", Model.class);
		assetManager.load("char/king.g3db", Model.class);

		assetManager.load("world/misc/coin.g3db", Model.class);
		assetManager.load("world/misc/coinRed.g3db", Model.class);
		assetManager.load("world/misc/coinBlue.g3db", Model.class);
		assetManager.load("world/misc/magnet.g3db", Model.class);
		assetManager.load("world/misc/doublescore.g3db", Model.class);
		assetManager.load("world/misc/speedbooster.g3db", Model.class);

		// VisUI keeps its skin in static state and refuses to load twice, so the load is guarded.
		if (!VisUI.isLoaded())
			VisUI.load(VisUI.SkinScale.X2);

		// The styles below are added to VisUI's own skin. They sit alongside its default styles
		// and are disposed together with it.
		skin = VisUI.getSkin();

		// Textures are stored under plain names, and skin.getDrawable later wraps them as
		// drawables by those names. The name "back" is reused below for an ImageButtonStyle; that
		// works because the skin keys each entry by name and type together.
		skin.add("back", assetManager.get("ui/back.png", Texture.class));

		skin.add("coinIcon", assetManager.get("ui/coinIcon.png", Texture.class));

		skin.add("magnetIcon", assetManager.get("ui/magnetIcon.png", Texture.class));

		skin.add("slowMotionIcon", assetManager.get("ui/slowMotionIcon.png", Texture.class));

		skin.add("doubleScoreIcon", assetManager.get("ui/doubleScoreIcon.png", Texture.class));

		skin.add("superSpeedIcon", assetManager.get("ui/superSpeedIcon.png", Texture.class));

		skin.add("reviveIcon", assetManager.get("ui/reviveIcon.png", Texture.class));

		skin.add("scrollIndicatorDown", assetManager.get("ui/scrollIndicatorDown.png", Texture.class));

		skin.add("scrollIndicatorUp", assetManager.get("ui/scrollIndicatorUp.png", Texture.class));

		skin.add("shopIcon", assetManager.get("ui/shopIcon.png", Texture.class));

		skin.add("statsIcon", assetManager.get("ui/statsIcon.png", Texture.class));

		skin.add("leaderboardsIcon", assetManager.get("ui/leaderboardsIcon.png", Texture.class));

		skin.add("defaultChar", assetManager.get("ui/default.png", Texture.class));

		skin.add("dickbuttChar", assetManager.get("ui/dickbutt.png", Texture.class));

		skin.add("dickbuttCharBlack", assetManager.get("ui/dickbutt_black.png", Texture.class));

		skin.add("kingChar", assetManager.get("ui/king.png", Texture.class));

		// Fonts are built straight from files, not through assetManager, and are registered in the
		// skin by name.
		BitmapFont fontLarge = new BitmapFont(Gdx.files.internal("ui/font/Century_Gothic_80.fnt"));
		skin.add("font_large", fontLarge);

		BitmapFont fontMedium = new BitmapFont(Gdx.files.internal("ui/font/Century_Gothic_65.fnt"));
		skin.add("font_medium", fontMedium);

		BitmapFont fontSmall = new BitmapFont(Gdx.files.internal("ui/font/Century_Gothic_50.fnt"));
		skin.add("font_small", fontSmall);

		// The NinePatch numbers are the left, right, top and bottom border widths in pixels. ui_bg
		// keeps 33 on the left and bottom and 17 on the right and top. ui_bg_down swaps these to
		// 17, 33, 33, 17, so the pressed frame mirrors the normal one.
		NinePatch ui_bg = new NinePatch(new Texture(Gdx.files.internal("ui/ui_bg.png")), 33, 17, 17, 33);
		NinePatch ui_bg_down = new NinePatch(new Texture(Gdx.files.internal("ui/ui_bg_down.png")), 17, 33, 33, 17);
		// ui_bg_2 and grey_bg use an even 16-pixel border on every side. Like ui_bg and
		// ui_bg_down, their textures are created directly and not tracked by assetManager.
		NinePatch ui_bg_2 = new NinePatch(new Texture(Gdx.files.internal("ui/ui_bg_2.png")), 16, 16, 16, 16);
		NinePatch grey_bg = new NinePatch(new Texture(Gdx.files.internal("ui/grey_bg.png")), 16, 16, 16, 16);

		// dialog_bg is a single stretched region, not a nine-patch.
		TextureRegionDrawable textureRegionDrawable = new TextureRegionDrawable(new TextureRegion(assetManager.get("ui/dialog_bg.png", Texture.class)));

		skin.add("ui_bg", ui_bg);
		skin.add("ui_bg_down", ui_bg_down);
		skin.add("ui_bg_2", ui_bg_2);
		skin.add("grey_bg", grey_bg);
		// Registering it under Drawable.class lets getDrawable("dialog_bg") return this object
		// directly instead of converting a texture.
		skin.add("dialog_bg", textureRegionDrawable, Drawable.class);

		//TextStyles Label small
		Label.LabelStyle labelStyleSmall = new Label.LabelStyle();
		labelStyleSmall.font = skin.getFont("font_small");
		labelStyleSmall.fontColor = Color.WHITE;
		skin.add("small", labelStyleSmall);

		//TextStyles Label medium
		Label.LabelStyle labelStyleMedium = new Label.LabelStyle();
		labelStyleMedium.font = skin.getFont("font_medium");
		labelStyleMedium.fontColor = Color.WHITE;
		skin.add("medium", labelStyleMedium);

		//TextStyle Label Large
		Label.LabelStyle labelStyleLarge = new Label.LabelStyle();
		labelStyleLarge.font = skin.getFont("font_large");
		labelStyleLarge.fontColor = Color.WHITE;
		skin.add("large", labelStyleLarge);

		// TextStyles Label small border
		Label.LabelStyle labelStyleSmallBg = new Label.LabelStyle();
		labelStyleSmallBg.font = skin.getFont("font_small");
		labelStyleSmallBg.fontColor = Color.WHITE;
		// The nine-patch stored as ui_bg is returned here as a drawable.
		labelStyleSmallBg.background = skin.getDrawable("ui_bg");
		skin.add("small_bg", labelStyleSmallBg);

		// TextStyles Label medium border
		Label.LabelStyle labelStyleMediumBg = new Label.LabelStyle();
		labelStyleMediumBg.font = skin.getFont("font_medium");
		labelStyleMediumBg.fontColor = Color.WHITE;
		labelStyleMediumBg.background = skin.getDrawable("ui_bg");
		skin.add("medium_bg", labelStyleMediumBg);

		//TextStyle Label Large border
		Label.LabelStyle labelStyleLargeBg = new Label.LabelStyle();
		labelStyleLargeBg.font = skin.getFont("font_large");
		labelStyleLargeBg.fontColor = Color.WHITE;
		labelStyleLargeBg.background = skin.getDrawable("ui_bg");
		skin.add("large_bg", labelStyleLargeBg);

		// TextStyles Label medium border 2
		Label.LabelStyle labelStyleMediumBg2 = new Label.LabelStyle();
		labelStyleMediumBg2.font = skin.getFont("font_medium");
		labelStyleMediumBg2.fontColor = Color.WHITE;
		labelStyleMediumBg2.background = skin.getDrawable("ui_bg_2");
		skin.add("medium_bg_2", labelStyleMediumBg2);

		// TextButton style small
		TextButton.TextButtonStyle textButtonStyleSmall = new TextButton.TextButtonStyle();
		// Text buttons show ui_bg when up and ui_bg_down when pressed or disabled. A disabled
		// button therefore looks as if it is held down.
		textButtonStyleSmall.font = skin.getFont("font_small");
		textButtonStyleSmall.up = skin.getDrawable("ui_bg");
		textButtonStyleSmall.down = skin.getDrawable("ui_bg_down");
		textButtonStyleSmall.disabled = skin.getDrawable("ui_bg_down");
		skin.add("small", textButtonStyleSmall);

		// TextButton style medium
		TextButton.TextButtonStyle textButtonStyleMedium = new TextButton.TextButtonStyle();
		textButtonStyleMedium.font = skin.getFont("font_medium");
		textButtonStyleMedium.up = skin.getDrawable("ui_bg");
		textButtonStyleMedium.down = skin.getDrawable("ui_bg_down");
		textButtonStyleMedium.disabled = skin.getDrawable("ui_bg_down");
		skin.add("medium", textButtonStyleMedium);

		// TextButton style large
		TextButton.TextButtonStyle textButtonStyleLarge = new TextButton.TextButtonStyle();
		textButtonStyleLarge.font = skin.getFont("font_large");
		textButtonStyleLarge.up = skin.getDrawable("ui_bg");
		textButtonStyleLarge.down = skin.getDrawable("ui_bg_down");
		textButtonStyleLarge.disabled = skin.getDrawable("ui_bg_down");
		skin.add("large", textButtonStyleLarge);

		// ImageButton style back arrow
		ImageButton.ImageButtonStyle imageButtonStyleBack = new ImageButton.ImageButtonStyle();
		// The back style draws the back arrow on the ui_bg frame and switches to ui_bg_down while
		// pressed.
		imageButtonStyleBack.up = skin.getDrawable("ui_bg");
		imageButtonStyleBack.down = skin.getDrawable("ui_bg_down");
		imageButtonStyleBack.imageUp = skin.getDrawable("back");
		imageButtonStyleBack.imageDown = skin.getDrawable("back");
		skin.add("back", imageButtonStyleBack);

		// ImageButton style shop back arrow
		ImageButton.ImageButtonStyle imageButtonStyleShopBack = new ImageButton.ImageButtonStyle();
		// shop_back has no up background. It shows only the arrow until pressed, when grey_bg
		// appears behind it.
		imageButtonStyleShopBack.imageUp = skin.getDrawable("back");
		imageButtonStyleShopBack.imageDown = skin.getDrawable("back");
		imageButtonStyleShopBack.down = skin.getDrawable("grey_bg");
		skin.add("shop_back", imageButtonStyleShopBack);

		// ImageButton style shop button
		ImageButton.ImageButtonStyle imageButtonStyleShopButton = new ImageButton.ImageButtonStyle();
		// The shop, stats and leaderboard buttons follow the shop_back pattern: the same icon in
		// both states, with grey_bg only while pressed.
		imageButtonStyleShopButton.imageUp = skin.getDrawable("shopIcon");
		imageButtonStyleShopButton.imageDown = skin.getDrawable("shopIcon");
		imageButtonStyleShopButton.down = skin.getDrawable("grey_bg");
		skin.add("shop_button", imageButtonStyleShopButton);

		// ImageButton style stats button
		ImageButton.ImageButtonStyle imageButtonStyleStatsButton = new ImageButton.ImageButtonStyle();
		imageButtonStyleStatsButton.imageUp = skin.getDrawable("statsIcon");
		imageButtonStyleStatsButton.imageDown = skin.getDrawable("statsIcon");
		imageButtonStyleStatsButton.down = skin.getDrawable("grey_bg");
		skin.add("stats_button", imageButtonStyleStatsButton);

		// ImageButton style leaderboards button
		ImageButton.ImageButtonStyle imageButtonStyleLeaderboardsButton = new ImageButton.ImageButtonStyle();
		imageButtonStyleLeaderboardsButton.imageUp = skin.getDrawable("leaderboardsIcon");
		imageButtonStyleLeaderboardsButton.imageDown = skin.getDrawable("leaderboardsIcon");
		imageButtonStyleLeaderboardsButton.down = skin.getDrawable("grey_bg");
		skin.add("leaderboards_button", imageButtonStyleLeaderboardsButton);

		// WindowStyle dialog
		Window.WindowStyle dialogStyle = new Window.WindowStyle();
		// The dialog window style puts the plain dialog_bg image behind a white title in the
		// medium font.
		dialogStyle.background = skin.getDrawable("dialog_bg");
		dialogStyle.titleFont = skin.getFont("font_medium");
		dialogStyle.titleFontColor = Color.WHITE;
		skin.add("dialog", dialogStyle);

		//TabButton style
		TextButton.TextButtonStyle tabTextButtonStyle = new TextButton.TextButtonStyle();
		// Tab buttons have no up background. grey_bg marks both the pressed and the checked state,
		// so the selected tab stays highlighted after release.
		tabTextButtonStyle.font = skin.getFont("font_small");
		tabTextButtonStyle.down = skin.getDrawable("grey_bg");
		tabTextButtonStyle.checked = skin.getDrawable("grey_bg");
		skin.add("tab_button", tabTextButtonStyle);
	}

	/**
	 * Releases the screens, the skin with its fonts, the nine-patch textures built directly in
	 * init() and everything assetManager loaded.
	 */
	@Override
	public void dispose() {
		// Game.dispose hides the current screen first, so every screen can then be disposed in
		// turn.
		super.dispose();
		for (Screen screen : gameScreens)
			screen.dispose();
		// NinePatch is not Disposable, so the textures built directly for these four patches are
		// freed by hand before VisUI disposes the skin.
		for (String name : new String[]{"ui_bg", "ui_bg_down", "ui_bg_2", "grey_bg"})
			skin.get(name, NinePatch.class).getTexture().dispose();
		// Disposing VisUI disposes its skin, which includes the fonts added in init.
		VisUI.dispose();
		assetManager.dispose();
	}

	public Model getPlayerModel() {
		// A selectedChar of 0 gives char/default.g3db, 1 gives char/dickbutt.g3db, and any other
		// value gives char/king.g3db. Each branch calls assetManager.get, which throws if that
		// model has not finished loading.
		return (Shop.shopInventory.selectedChar == 0 ? assetManager.get("char/default.g3db", Model.class) : (Shop.shopInventory.selectedChar == 1 ? assetManager.get("char/dickbutt.g3db", Model.class) : assetManager.get("char/king.g3db", Model.class)));
	}
}
