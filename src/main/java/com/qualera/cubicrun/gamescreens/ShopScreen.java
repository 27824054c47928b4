/*
 * Builds and runs the shop screen: a stage with a coin counter, a back button, an Items/Characters
 * tab bar, a scrolling list of rows and a background image. Each row is one of three inner Table
 * subclasses that reads prices and inventory flags from Shop when it is built. Each successful
 * buy, select, unlock or reward ad calls refreshLabels, which rebuilds both lists so every row
 * shows the new coin count and inventory. render slides the header and tab table in and out with
 * AnimationHelper.applyFade. After a back action it darkens the window over half a second with its
 * own SpriteBatch, then asks CubicRun to change screen.
 */
package com.qualera.cubicrun.gamescreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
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
import com.qualera.cubicrun.platforms.CompletionListener;
import com.qualera.cubicrun.platforms.PlatformCommunication;
import com.qualera.cubicrun.shop.Shop;
import com.qualera.cubicrun.utils.AnimationHelper;

/**
 * One instance is reused across visits; show resets the timers, the input processor and the lists,
 * so it must run before each visit.
 */
public class ShopScreen implements Screen {

   /**
    * Screen id handed to cubicRun.changeGameScreen once the fade-out ends; the shown code only
    * ever sets it to CubicRun.MAINMENU_SCREEN.
    */
   int targetScreen;
   /**
    * Seconds since the last show; it drives the slide-in of the header and tab table.
    */
   float timeSinceStart;
   CubicRun cubicRun;
   Stage stage;
   Image image;
   Label coinLabel;
   ImageButton mainMenuButton;
   Table tabTable;
   TextButton itemsTabButton;
   TextButton charsTabButton;
   Table tabGroup;
   Table itemsRoot;
   Table charsRoot;
   ScrollPane scrollPane;
   Image scrollIndicatorUp;
   Image scrollIndicatorDown;
   Group scrollGroup;
   ButtonGroup tabButtonGroup;

   /**
    * Set by the back button or the back key; while true, render advances the fade and further back
    * presses are ignored.
    */
   boolean fadeOut;
   /**
    * Separate batch that draws a black texture over the whole window, using its colour alpha as
    * the fade amount; alpha 0 makes it invisible.
    */
   Batch fadeBatch;
   /**
    * Seconds since the fade-out began; it feeds both the overlay alpha and applyFade, so the
    * slide-out runs in step with the darkening.
    */
   float fadeOutTimer;



   public ShopScreen(CubicRun cubicRun) {
      this.cubicRun = cubicRun;
      // Width is fixed at 1080 units and height follows the window aspect in integer arithmetic,
      // e.g. a 720x1280 window gives 1080*1280/720 = 1920 units.
      stage = new Stage(new StretchViewport(1080,1080 * Gdx.graphics.getHeight() / Gdx.graphics.getWidth()));

      // Covers the bottom 600 units; it is added to the stage after tabTable, so it draws over the
      // lower part of the table.
      image = new Image(new Texture(Gdx.files.internal("ui/shopBackground.png")));
      image.setSize(1080,600);
      image.setPosition(0,0);

      // The text shown here is replaced with the real coin count by refreshLabels when show runs.
      coinLabel = new Label("\\45000", cubicRun.skin, "medium_bg_2");
      coinLabel.setWidth(stage.getWidth());
      coinLabel.setAlignment(Align.center);
      coinLabel.setPosition(0,stage.getHeight() - coinLabel.getHeight());

      mainMenuButton = new ImageButton(cubicRun.skin, "shop_back");
      // Sized to the label height so the back button shares the header strip; render keeps its Y
      // equal to the label's each frame.
      mainMenuButton.setSize(200,coinLabel.getHeight());
      mainMenuButton.setPosition(0, stage.getHeight() - mainMenuButton.getHeight());
      mainMenuButton.addListener(new ClickListener(){
         @Override
         public void clicked (InputEvent event, float x, float y) {
            super.clicked(event, x, y);

            // The guard stops repeated clicks during a fade from resetting fadeOutTimer and
            // restarting the darkening.
            if(!fadeOut) {
               fadeOut = true;
               fadeOutTimer = 0;
               targetScreen = CubicRun.MAINMENU_SCREEN;
            }

         }
      });

      tabTable = new Table();
      tabTable.setWidth(1000);
      // Space between the header and the bottom 640 units (600 for the background plus a 40
      // margin), e.g. a 1920-high stage and a 100-high label give 1180.
      float tabHeight = stage.getHeight() - coinLabel.getHeight() - 640;
      tabTable.setHeight(tabHeight);

      itemsTabButton = new TextButton("Items", cubicRun.skin, "tab_button");
      itemsTabButton.setWidth(500);
      itemsTabButton.addListener(new ClickListener(){
         @Override
         public void clicked (InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            // Index 0 selects the items list; the charsTabButton listener passes 1.
            updateTabs(0);
         }
      });

      charsTabButton = new TextButton("Characters", cubicRun.skin, "tab_button");
      charsTabButton.setWidth(500);
      charsTabButton.addListener(new ClickListener(){
         @Override
         public void clicked (InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            updateTabs(1);
         }
      });

      tabGroup = new Table();
      tabGroup.setWidth(1000);
      tabGroup.setBackground(cubicRun.skin.getDrawable("grey_bg"));
      tabGroup.add(itemsTabButton).align(Align.left).width(500);
      tabGroup.add(charsTabButton).align(Align.right).width(500).row();
      // The tab bar is as tall as the taller of its two buttons.
      tabGroup.setHeight(itemsTabButton.getHeight() > charsTabButton.getHeight() ? itemsTabButton.getHeight() : charsTabButton.getHeight());


      itemsRoot = new Table();
      itemsRoot.setWidth(1000);
      charsRoot = new Table();
      charsRoot.setWidth(1000);

      // Must run after itemsRoot and charsRoot exist, since it adds rows to both.
      loadShopEntries();



      // The tab bar row is 16 units taller than the bar and padded 16 units from the top.
      tabTable.add(tabGroup)
         .width(1000)
         .height(tabGroup.getHeight() + 16)
         .padTop(16)
         .row();

      System.out.println( tabTable.getHeight() + ", " + itemsTabButton.getHeight() );

      // Starts on the items list; updateTabs swaps the widget when a tab is clicked.
      scrollPane = new ScrollPane(itemsRoot);
      // Pane height is the stage height less the header, the tab bar, the 600-unit background and
      // a 40 margin, e.g. 1920 - 100 - 80 - 600 - 40 = 1100.
      scrollPane.setSize(1000, stage.getHeight() - coinLabel.getHeight() - (itemsTabButton.getHeight() > charsTabButton.getHeight() ? itemsTabButton.getHeight() : charsTabButton.getHeight())  - 600 - 40);
      // Horizontal scrolling is off and vertical scrolling stays on, since the rows are a fixed
      // 1000 units wide.
      scrollPane.setScrollingDisabled(true, false);

      // the indicators swallow every event so touches on them don't reach the pane
      scrollIndicatorUp = new Image(cubicRun.skin.getDrawable("scrollIndicatorUp"));
      scrollIndicatorUp.setWidth(stage.getWidth());
      // Coordinates are inside scrollGroup: this indicator sits at the pane's lower edge and
      // scrollIndicatorDown at its upper edge.
      scrollIndicatorUp.setPosition(0, scrollPane.getY());
      scrollIndicatorUp.addListener(new EventListener() {
         @Override
         public boolean handle (Event event) {
            return true;
         }
      });
      scrollIndicatorDown = new Image(cubicRun.skin.getDrawable("scrollIndicatorDown"));
      scrollIndicatorDown.setWidth(stage.getWidth());
      scrollIndicatorDown.setPosition(0, scrollPane.getY() + scrollPane.getHeight() - scrollIndicatorDown.getHeight());
      scrollIndicatorDown.addListener(new EventListener() {
         @Override
         public boolean handle (Event event) {
            return true;
         }
      });

      // A plain Group lets the indicators overlap the pane at absolute positions; they are added
      // after the pane, so they draw above it and receive touches first.
      scrollGroup = new Group();
      scrollGroup.addActor(scrollPane);
      scrollGroup.addActor(scrollIndicatorDown);
      scrollGroup.addActor(scrollIndicatorUp);
      scrollGroup.setSize(1000, scrollPane.getHeight());

      tabTable.add(scrollGroup)
         .padTop(20)
         .row();

      // Resting position just under the header with a 40-unit gap; render recomputes Y every frame
      // from this same expression.
      tabTable.setPosition(40, stage.getHeight() - tabTable.getHeight() - coinLabel.getHeight() - 40);

      // With at least and at most one checked, the two tabs act as radio buttons;
      // setChecked("Items") finds the button by its text.
      tabButtonGroup = new ButtonGroup(itemsTabButton, charsTabButton);
      tabButtonGroup.setMaxCheckCount(1);
      tabButtonGroup.setMinCheckCount(1);

      tabButtonGroup.setChecked("Items");

      // Later actors draw on top and are hit-tested first, so the image, label and back button all
      // sit above tabTable.
      stage.addActor(tabTable);
      stage.addActor(image);
      stage.addActor(coinLabel);
      stage.addActor(mainMenuButton);


      fadeOut = false;
      // These fade fields are set again in show, which runs before every visit.
      fadeBatch = new SpriteBatch();
      fadeOutTimer = 0;
   }

   /**
    * Only appends rows and never clears, so any caller other than the constructor must clear both
    * tables first, as refreshLabels does. Each row reads coins and inventory once, so its button
    * state is a snapshot taken at build time.
    */
   public void loadShopEntries(){
      com.qualera.cubicrun.shop.ShopEntry reviveValues = Shop.getReviveShopEntry();
      com.qualera.cubicrun.shop.ShopEntry coinValues = Shop.getCoinShopEntry();
      com.qualera.cubicrun.shop.ShopEntry magnetValues = Shop.getMagnetShopEntry();
      com.qualera.cubicrun.shop.ShopEntry slowMotionValues = Shop.getSlowMotionShopEntry();
      com.qualera.cubicrun.shop.ShopEntry superSpeedValues = Shop.getSuperSpeedShopEntry();

      // The revive row also shows how many revives are owned, so the current count is passed in.
      ReviveShopEntry reviveEntry = new ReviveShopEntry(reviveValues, Shop.getReviveCount());
      ShopEntry coinEntry = new ShopEntry(coinValues);
      ShopEntry magnetEntry = new ShopEntry(magnetValues);
      ShopEntry slowMotionEntry = new ShopEntry(slowMotionValues);
      ShopEntry superSpeedEntry = new ShopEntry(superSpeedValues);

      // Items rows, stacked top to bottom with 32 units of padding above each.
      itemsRoot.add(reviveEntry)
         .padTop(32)
         .row();
      itemsRoot.add(coinEntry)
         .padTop(32)
         .row();
      itemsRoot.add(magnetEntry)
         .padTop(32)
         .row();
      itemsRoot.add(slowMotionEntry)
         .padTop(32)
         .row();
      itemsRoot.add(superSpeedEntry)
         .padTop(32)
         .row();

      // Character rows; CharShopEntry decides each row's mode from its price.
      com.qualera.cubicrun.shop.ShopEntry defaultChar = Shop.getDefaultCharShopEntry();
      com.qualera.cubicrun.shop.ShopEntry dickbuttChar = Shop.getDickbuttCharShopEntry();
      com.qualera.cubicrun.shop.ShopEntry kingChar = Shop.getKingCharShopEntry();

      CharShopEntry defaultEntry = new CharShopEntry(defaultChar);
      CharShopEntry dickbuttEntry = new CharShopEntry(dickbuttChar);
      CharShopEntry kingEntry = new CharShopEntry(kingChar);

      charsRoot.add(defaultEntry)
         .padTop(32)
         .row();
      charsRoot.add(dickbuttEntry)
         .padTop(32)
         .row();
      charsRoot.add(kingEntry)
         .padTop(32)
         .row();
   }

   @Override
   public void show() {
      // The stage must own input again on every visit, since other screens install their own
      // processor.
      Gdx.input.setInputProcessor(stage);

      timeSinceStart = 0;

      // Rebuilds the lists with current data and then resets to the Items tab. setChecked does not
      // trigger ClickListener.clicked, so updateTabs(0) is called directly to swap the pane
      // content.
      refreshLabels();
      itemsTabButton.setChecked(true);
      charsTabButton.setChecked(false);
      updateTabs(0);

      // Zero alpha hides the black overlay until a new fade-out starts.
      fadeBatch.setColor(1,1,1, 0);
      fadeOutTimer = 0;
      fadeOut = false;
      cubicRun.platformCommunication.hideBannerBottom();
   }

   @Override
   public void render(float delta) {
      // The device back key starts the same fade as the back button, under the same guard.
      if(Gdx.input.isKeyJustPressed(Input.Keys.BACK) && !fadeOut){
         fadeOut = true;
         fadeOutTimer = 0;
         targetScreen = CubicRun.MAINMENU_SCREEN;
      }

      timeSinceStart += delta;

      // With f = applyFade(...), Y = H + 200 - (h + 200) * f. For H 1920 and h 100, f = 1 gives
      // 1820 (flush with the top) and f = 0 gives 2120 (fully above the stage).
      coinLabel.setY(stage.getHeight() + 200 - (coinLabel.getHeight() + 200) * AnimationHelper.applyFade(timeSinceStart, fadeOutTimer, 0.5f));
      mainMenuButton.setY(coinLabel.getY());
      // This reduces to H - (T + h + 40) * f for table height T. With H 1920, T 1180 and h 100, f
      // = 1 gives 600, just above the background, and f = 0 gives 1920, off the top.
      tabTable.setY(stage.getHeight() - (stage.getHeight() - (stage.getHeight() - tabTable.getHeight() - coinLabel.getHeight() - 40)) * AnimationHelper.applyFade(timeSinceStart, fadeOutTimer, 0.5f));

      if(fadeOut){
         // The switch is tested before the timer advances, so it fires on the first frame whose
         // timer is already past 0.5 seconds.
         if(fadeOutTimer > 0.5f) cubicRun.changeGameScreen(targetScreen);

         fadeOutTimer += delta;
         // Alpha is min(timer / 0.5, 1), e.g. 0.25 seconds gives 0.5 and anything from 0.5 seconds
         // on gives full black.
         fadeBatch.setColor(1,1,1, fadeOutTimer/ 0.5f < 1 ? fadeOutTimer/ 0.5f : 1);
      }

      cubicRun.worldManager.render();

      Gdx.gl.glClearColor(0.75f,0.75f,0.75f,1);
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
      stage.act();
      stage.draw();

      // Drawn last, in raw window pixels rather than stage units, so the overlay covers the whole
      // window whatever the viewport does.
      fadeBatch.begin();
      fadeBatch.draw((Texture) cubicRun.assetManager.get("ui/black.png"),0,0,Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
      fadeBatch.end();
   }

   /**
    * Any index of 0 or less shows items and anything else shows characters; the old widget is
    * cleared before the new one is set.
    */
   public void updateTabs(int index){
      if(index <= 0){
         scrollPane.clearChildren();
         scrollPane.setWidget(itemsRoot);
      }
      else{
         scrollPane.clearChildren();
         scrollPane.setWidget(charsRoot);
      }
   }

   /**
    * Rows fix their text, listeners and enabled state when built, so refreshing means updating the
    * coin text and rebuilding both lists from Shop.
    */
   public void refreshLabels(){
      coinLabel.setText("\\" + Shop.getCoinCount());
      itemsRoot.clearChildren();
      charsRoot.clearChildren();
      loadShopEntries();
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

   /**
    * Frees the stage and the overlay batch created in the constructor.
    */
   @Override
   public void dispose() {
      stage.dispose();
      fadeBatch.dispose();
   }

   /**
    * The overridden preferred sizes fix the dialog at 500x300. The OK button passes a null result,
    * and Dialog hides itself after a button click. The blank text adds an extra empty row below
    * the button.
    */
   public void showFailDialog(){
      Dialog dialog = new Dialog("",cubicRun.skin,"dialog"){
         public float getPrefWidth(){
            return 500;
         }
         public float getPrefHeight(){
            return 300;
         }
      };

      dialog.text("Not enough coins!", cubicRun.skin.get("medium", Label.LabelStyle.class));
      dialog.button("OK",null,cubicRun.skin.get("medium", TextButton.TextButtonStyle.class));
      dialog.text(" ");
      dialog.show(stage);
   }

   /**
    * One character row. The price picks the mode, and Shop.shopInventory.selectedChar values 0, 1
    * and 2 match the default, hidden and purchasable characters.
    */
   private class CharShopEntry extends Table {
      com.qualera.cubicrun.shop.ShopEntry shopEntry;
      Image shopEntryIcon;
      Table labelTable;
      Label shopEntryTitle;
      Label shopEntryDescription;
      TextButton shopEntryButton;

      public CharShopEntry(com.qualera.cubicrun.shop.ShopEntry shopEntry){
         this.shopEntry = shopEntry;

         // The skin drawable name is the entry's icon plus the "Char" suffix.
         String icon = shopEntry.icon + "Char";
         String title = shopEntry.title;
         String description = shopEntry.description;
         String button = "\\" + shopEntry.price;


         setSize(1000,300);
         setBackground(cubicRun.skin.getDrawable("ui_bg"));

         shopEntryIcon = new Image(cubicRun.skin.getDrawable(icon));

         labelTable = new Table();
         labelTable.setWidth(550);
         shopEntryTitle = new Label(title, cubicRun.skin, "medium");
         shopEntryTitle.setWrap(true);
         shopEntryDescription = new Label(description, cubicRun.skin, "small");
         shopEntryDescription.setWrap(true);

         labelTable.add(shopEntryTitle)
            .width(labelTable.getWidth())
            .row();
         // Empty 16-unit actor used as a vertical gap between the title and the description.
         Actor space = new Actor();
         space.setSize(0,16);
         labelTable.add(space)
            .row();
         labelTable.add(shopEntryDescription)
            .width(labelTable.getWidth())
            .row();

         shopEntryButton = new TextButton(button,cubicRun.skin, "medium");

         // price -1 marks the default character, -10 the hidden one, anything else is bought with coins
         if(shopEntry.price == -1) {
            // Shows SELECTED and disables the button when the default character is already chosen;
            // otherwise offers SELECT.
            if (Shop.shopInventory.selectedChar == 0){
               shopEntryButton.setText("SELECTED");
               shopEntryButton.setStyle(cubicRun.skin.get("small", TextButton.TextButtonStyle.class));
               shopEntryButton.setDisabled(true);
            }
            else{
               shopEntryButton.setText("SELECT");
               shopEntryButton.setStyle(cubicRun.skin.get("small", TextButton.TextButtonStyle.class));
               shopEntryButton.setDisabled(false);
            }

            // Selecting saves the choice and rebuilds the lists so every character row updates its
            // label.
            shopEntryButton.addListener(new ClickListener(){
               @Override
               public void clicked (InputEvent event, float x, float y) {
                  super.clicked(event, x, y);
                  Shop.shopInventory.selectedChar = 0;
                  Shop.saveValues();
                  refreshLabels();
               }
            });
         }
         else if(shopEntry.price == -10){
            // The hidden character can be SELECTED, SELECT once unlocked, or locked; only the
            // locked state asks for input.
            if(Shop.shopInventory.selectedChar == 1){
               shopEntryButton.setText("SELECTED");
               shopEntryButton.setStyle(cubicRun.skin.get("small", TextButton.TextButtonStyle.class));
               shopEntryButton.setDisabled(true);
            }
            else if(Shop.shopInventory.dickbuttUnlocked){
               shopEntryButton.setText("SELECT");
               shopEntryButton.setStyle(cubicRun.skin.get("small", TextButton.TextButtonStyle.class));
               shopEntryButton.setDisabled(false);
               shopEntryButton.addListener(new ClickListener(){
                  @Override
                  public void clicked (InputEvent event, float x, float y) {
                     super.clicked(event, x, y);

                     Shop.shopInventory.selectedChar = 1;
                     Shop.saveValues();
                     shopEntryTitle.setText(shopEntry.title);
                     refreshLabels();
                  }
               });
            }
            else{
               // While locked, the real title and icon are replaced by "Hidden" and a black
               // drawable.
               shopEntryTitle.setText("Hidden");
               shopEntryButton.setText("UNLOCK");
               shopEntryButton.setStyle(cubicRun.skin.get("small", TextButton.TextButtonStyle.class));
               shopEntryButton.setDisabled(false);
               shopEntryIcon.setDrawable(cubicRun.skin,"dickbuttCharBlack");
               shopEntryButton.addListener(new ClickListener(){
                  @Override
                  public void clicked (InputEvent event, float x, float y) {
                     super.clicked(event, x, y);

                     // The platform supplies a string asynchronously; only an exact match with the
                     // literal below unlocks, selects, saves and rebuilds, and any other string
                     // changes nothing.
                     cubicRun.platformCommunication.requestString(new PlatformCommunication.StringRequest() {
                        @Override
                        public void stringRequested(String returnString) {
                           if(returnString.equals("dickbutt")){
                              Shop.shopInventory.dickbuttUnlocked = true;
                              Shop.shopInventory.selectedChar = 1;
                              Shop.saveValues();
                              refreshLabels();
                           }
                        }
                     });
                  }
               });
            }
         }
         else{
            // Any other price is a character bought with coins, tracked by kingUnlocked and
            // selectedChar 2.
            if(Shop.shopInventory.selectedChar == 2){
               shopEntryButton.setText("SELECTED");
               shopEntryButton.setStyle(cubicRun.skin.get("small", TextButton.TextButtonStyle.class));
               shopEntryButton.setDisabled(true);
            }
            else if(Shop.shopInventory.kingUnlocked){
               shopEntryButton.setText("SELECT");
               shopEntryButton.setStyle(cubicRun.skin.get("small", TextButton.TextButtonStyle.class));
               shopEntryButton.setDisabled(false);
               shopEntryButton.addListener(new ClickListener(){
                  @Override
                  public void clicked (InputEvent event, float x, float y) {
                     super.clicked(event, x, y);
                     Shop.shopInventory.selectedChar = 2;
                     Shop.saveValues();
                     refreshLabels();
                  }
               });
            }
            else{
               // Shop.buy decides whether the purchase goes through; on success the character is
               // unlocked, selected, saved and the lists rebuilt, otherwise the fail dialog opens.
               shopEntryButton.addListener(new ClickListener() {
                  @Override
                  public void clicked(InputEvent event, float x, float y) {
                     super.clicked(event, x, y);

                     boolean success = Shop.buy(shopEntry);

                     if(success){
                        Shop.shopInventory.kingUnlocked = true;
                        Shop.shopInventory.selectedChar = 2;
                        Shop.saveValues();
                        refreshLabels();
                     }
                     else
                        showFailDialog();
                  }
               });

               // A price above the current coin count disables the button, e.g. price 500 with 300
               // coins.
               if(shopEntry.price > Shop.getCoinCount()){
                  shopEntryButton.setDisabled(true);
               }
            }
         }



         // Three cells across the row: a 128-unit icon with 16 padding, a 500-wide text column and
         // a 300-wide button column.
         add(shopEntryIcon)
            .width(128)
            .height(128)
            .pad(16)
            .align(Align.left);

         add(labelTable)
            .width(500)
            .align(Align.center);

         add(shopEntryButton)
            .width(300)
            .align(Align.right);

         setSize(1000,300);
      }
   }

   /**
    * Item row for revives that adds an owned-count line and a reward-ad button under the price
    * button.
    */
   private class ReviveShopEntry extends Table {
      com.qualera.cubicrun.shop.ShopEntry shopEntry;
      Image shopEntryIcon;
      Table labelTable;
      Label shopEntryTitle;
      Label shopEntryDescription;
      Label countLabel;
      TextButton shopEntryButton;
      Table buttonTable;
      Label adLabel;
      TextButton adButton;

      public ReviveShopEntry(com.qualera.cubicrun.shop.ShopEntry shopEntry, int reviveCount){
         this.shopEntry = shopEntry;

         String icon = shopEntry.icon;
         String title = shopEntry.title;
         String description = shopEntry.description;
         String button = "\\" + shopEntry.price;

         setSize(1000,300);
         setBackground(cubicRun.skin.getDrawable("ui_bg"));

         shopEntryIcon = new Image(cubicRun.skin.getDrawable(icon));

         labelTable = new Table();
         labelTable.setWidth(500);
         shopEntryTitle = new Label(title, cubicRun.skin, "medium");
         shopEntryTitle.setWrap(true);
         shopEntryDescription = new Label(description, cubicRun.skin, "small");
         shopEntryDescription.setWrap(true);
         // The count comes from Shop.getReviveCount at the moment loadShopEntries builds this row.
         countLabel = new Label(reviveCount + " revive(s) left", cubicRun.skin, "small");

         labelTable.add(shopEntryTitle)
            .width(labelTable.getWidth())
            .row();
         labelTable.add(shopEntryDescription)
            .width(labelTable.getWidth())
            .padTop(16)
            .row();
         labelTable.add(countLabel)
            .width(labelTable.getWidth())
            .padTop(16)
            .row();

         shopEntryButton = new TextButton(button,cubicRun.skin, "medium");


         buttonTable = new Table();
         buttonTable.setWidth(300);
         adLabel = new Label("or", cubicRun.skin, "small");
         adButton = new TextButton("WATCH AD", cubicRun.skin, "small");

         adButton.addListener(new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y) {
               super.clicked(event, x, y);

               // On a successful ad the revive count rises by one, the lists are rebuilt and the
               // new count is saved; a failed or skipped ad changes nothing.
               cubicRun.platformCommunication.showRewardAd(new CompletionListener() {
                  @Override
                  public void onComplete(boolean success) {
                     if(success){
                        Shop.setReviveCount(Shop.getReviveCount() + 1);
                        refreshLabels();
                        Shop.saveValues();
                     }
                  }
               });
            }
         });

         adButton.setDisabled(false);

         buttonTable.add(shopEntryButton)
            .align(Align.center)
            .row();
         buttonTable.add(adLabel)
            .align(Align.center)
            .row();
         buttonTable.add(adButton)
            .align(Align.center)
            .row();

         // When the price exceeds the coins, the button is disabled and gets no listener;
         // otherwise a click calls Shop.buy and rebuilds only if it reports success.
         if(shopEntry.price > Shop.getCoinCount()){
            shopEntryButton.setDisabled(true);
         }
         else{
            shopEntryButton.addListener(new ClickListener() {
               @Override
               public void clicked(InputEvent event, float x, float y) {
                  super.clicked(event, x, y);

                  boolean success = Shop.buy(shopEntry);

                  System.out.println("success = " + success);
                  if(success)
                     refreshLabels();
               }
            });
         }

         add(shopEntryIcon)
            .width(128)
            .height(128)
            .pad(16)
            .align(Align.left);

         add(labelTable)
            .width(500)
            .align(Align.center);

         // The 300-wide right column holds the price button, the "or" label and the ad button
         // stacked vertically.
         add(buttonTable)
            .width(300)
            .align(Align.right);

         setSize(1000,300);
      }
   }

   /**
    * Generic item row for coin, magnet, slow-motion and super-speed upgrades, all priced from a
    * Shop entry.
    */
   private class ShopEntry extends Table {
      com.qualera.cubicrun.shop.ShopEntry shopEntry;
      Image shopEntryIcon;
      Table labelTable;
      Label shopEntryTitle;
      Label shopEntryDescription;
      TextButton shopEntryButton;

      public ShopEntry(com.qualera.cubicrun.shop.ShopEntry shopEntry){
         this.shopEntry = shopEntry;

         String icon = shopEntry.icon;
         String title = shopEntry.title;
         String description = shopEntry.description;
         String button = "\\" + shopEntry.price;


         setSize(1000,300);
         setBackground(cubicRun.skin.getDrawable("ui_bg"));

         shopEntryIcon = new Image(cubicRun.skin.getDrawable(icon));

         labelTable = new Table();
         labelTable.setWidth(550);
         shopEntryTitle = new Label(title, cubicRun.skin, "medium");
         shopEntryTitle.setWrap(true);
         shopEntryDescription = new Label(description, cubicRun.skin, "small");
         shopEntryDescription.setWrap(true);

         labelTable.add(shopEntryTitle)
            .width(labelTable.getWidth())
            .row();
         Actor space = new Actor();
         space.setSize(0,16);
         labelTable.add(space)
            .row();
         labelTable.add(shopEntryDescription)
            .width(labelTable.getWidth())
            .row();

         shopEntryButton = new TextButton(button,cubicRun.skin, "medium");

         // Any negative price shows MAX and disables the button without attaching a listener.
         if(shopEntry.price < 0) {
            shopEntryButton.setText("MAX");
            shopEntryButton.setDisabled(true);
         }
         else{
            // Same affordability rule as the revive row: too expensive disables the button,
            // otherwise a click tries Shop.buy.
            if(shopEntry.price > Shop.getCoinCount()){
               shopEntryButton.setDisabled(true);
            }
            else{
               shopEntryButton.addListener(new ClickListener(){
                  @Override
                  public void clicked (InputEvent event, float x, float y) {
                     super.clicked(event, x, y);

                     boolean success = Shop.buy(shopEntry);

                     System.out.println("success = " + success);
                     if(success)
                        refreshLabels();
                  }
               });
            }
         }

         add(shopEntryIcon)
            .width(128)
            .height(128)
            .pad(16)
            .align(Align.left);

         add(labelTable)
            .width(500)
            .align(Align.center);

         add(shopEntryButton)
            .width(300)
            .align(Align.right);

         setSize(1000,300);
      }
   }
}
