package phone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.GLVersion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.google.example.games.basegameutils.GameHelper;
import com.qualera.cubicrun.AndroidLauncher;
import com.qualera.cubicrun.CubicRun;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone that hosts the game, with its GPU and its touch screen. It runs the real
 * AndroidLauncher under Robolectric on a 1080 x 1920 surface with a GL that draws nothing, drives
 * frames of 1/60 s of game time, and tells what a person would see on the screen.
 */
public class Phone {

    public static final int WIDTH = 1080;
    public static final int HEIGHT = 1920;
    public static final float FRAME = 1 / 60f;
    private static final long FRAME_NANOS = 1_000_000_000L / 60;
    private long frames;

    private final GL20 gl = NoGL.create();
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher activity;
    private AndroidGraphics graphics;
    private int seenToasts;
    private boolean seenSignedIn;

    public Phone() {
        launch();
    }

    private void launch() {
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        graphics.setGL20(gl);
        set(graphics, "glVersion", new GLVersion(Application.ApplicationType.Android, "OpenGL ES 2.0", "", ""));
        graphics.onSurfaceChanged((GL10) gl, WIDTH, HEIGHT);
        seenToasts = ShadowToast.shownToastCount();
        seenSignedIn = false;
    }

    public AndroidLauncher activity() {
        return activity;
    }

    public CubicRun game() {
        return (CubicRun) activity.getApplicationListener();
    }

    /**
     * One frame of 1/60 s, then whatever the game handed to the UI thread. libGDX takes a frame's
     * time from the phone's clock, which counts whole milliseconds: frames of 16 and 17 ms make
     * 1/60 s each on average.
     */
    public void frame() {
        long before = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((frames + 1) * 1000 / 60 - frames * 1000 / 60));
        frames++;
        graphics.onDrawFrame((GL10) gl);
        shadowOf(Looper.getMainLooper()).idle();
        // Files load on the game's own threads, in real time: while they do, a frame lasts as long
        // as on the phone.
        long rest = FRAME_NANOS - (System.nanoTime() - before);
        if (rest > 0 && !game().assetManager.isFinished())
            LockSupport.parkNanos(rest);
    }

    public void waitSeconds(float seconds) {
        for (int i = 0; i < Math.round(seconds / FRAME); i++)
            frame();
    }

    /**
     * A finger down at pixel x, y (origin top left), lifted a frame later.
     */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /**
     * Taps the centre of the button shown with that name, scrolling it into view first as a person
     * would. Returns false where no such button is on the screen.
     */
    public boolean tap(String name) {
        for (Actor actor : actors()) {
            if (actor instanceof Button && name.equals(nameOf(actor))) {
                ScrollPane pane = actor.firstAscendant(ScrollPane.class);
                if (pane != null) {
                    Vector2 corner = actor.localToAscendantCoordinates(pane.getActor(), new Vector2());
                    pane.scrollTo(corner.x, corner.y, actor.getWidth(), actor.getHeight());
                    pane.updateVisualScroll();
                    frame();
                }
                Vector2 centre = centreOf(actor);
                if (!onScreen(actor, centre))
                    continue;
                tap(centre.x, centre.y);
                return true;
            }
        }
        return false;
    }

    public void back() {
        key(KeyEvent.ACTION_DOWN);
        frame();
        key(KeyEvent.ACTION_UP);
        frame();
    }

    /**
     * Writes the text into the open Android dialog's field and presses its positive button.
     */
    public boolean type(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing())
            return false;
        View view = shadowOf((AlertDialog) dialog).getView();
        if (!(view instanceof EditText))
            return false;
        ((EditText) view).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        frame();
        return true;
    }

    /**
     * Closes the app and starts it again; what it saved stays. libGDX waits for a frame while the
     * activity pauses and is destroyed, so frames run beside those calls.
     */
    public void restart() {
        activity.finish();
        Thread drawer = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted())
                graphics.onDrawFrame((GL10) gl);
        });
        drawer.start();
        controller.pause().stop().destroy();
        drawer.interrupt();
        try {
            drawer.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        launch();
    }

    /**
     * What a person sees: the screen's name, each visible label and button (buttons with their
     * name and centre in pixels), the player's position on the game screen, and any Android
     * dialog, toast or started activity that appeared since the last look.
     */
    public String screen() {
        StringBuilder text = new StringBuilder();
        Screen screen = game().getScreen();
        text.append("screen: ").append(screen == null ? "none" : screen.getClass().getSimpleName()).append('\n');
        for (Actor actor : actors()) {
            Vector2 centre = centreOf(actor);
            if (!onScreen(actor, centre))
                continue;
            if (actor instanceof Button) {
                text.append(String.format("  button %s at %d,%d%s%n", nameOf(actor), Math.round(centre.x), Math.round(centre.y),
                        ((Button) actor).isDisabled() ? " (disabled)" : ""));
            } else if (actor instanceof Label) {
                String label = oneLine(((Label) actor).getText().toString());
                if (!label.isEmpty())
                    text.append("  label ").append(label).append('\n');
            }
        }
        if (game().screenIndex == CubicRun.GAME_SCREEN)
            text.append(String.format("  player at %.2f,%.2f%n", game().worldManager.player.getX(), game().worldManager.player.getY()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            if (dialog instanceof AlertDialog)
                text.append("  dialog ").append(oneLine(shadowOf((AlertDialog) dialog).getTitle() + ": "
                        + shadowOf((AlertDialog) dialog).getMessage())).append('\n');
            else
                text.append("  dialog\n");
        }
        for (; seenToasts < ShadowToast.shownToastCount(); seenToasts++)
            text.append("  toast ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        // The games service tells the player when the sign-in state changes.
        boolean signedIn = ((GameHelper) get(activity, "gameHelper")).isSignedIn();
        if (signedIn != seenSignedIn)
            text.append(signedIn ? "  games service: signed in\n" : "  games service: signed out\n");
        seenSignedIn = signedIn;
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null)
            text.append("  started activity ").append(started.getAction()).append(' ').append(started.getData())
                    .append(started.getExtras() == null ? "" : " " + started.getExtras()).append('\n');
        return text.toString();
    }

    /**
     * Every actor of the current screen's stage whose own and whose parents' visibility is on.
     */
    public List<Actor> actors() {
        List<Actor> actors = new ArrayList<>();
        Stage stage = stage();
        if (stage != null)
            collect(stage.getRoot(), actors);
        return actors;
    }

    private Stage stage() {
        Screen screen = game().getScreen();
        try {
            return screen == null ? null : (Stage) get(screen, "stage");
        } catch (IllegalStateException noStage) {
            return null;
        }
    }

    private static void collect(Actor actor, List<Actor> actors) {
        if (!actor.isVisible())
            return;
        actors.add(actor);
        // A button's own label or image is part of the button.
        if (actor instanceof Group && !(actor instanceof Button)) {
            for (Actor child : ((Group) actor).getChildren())
                collect(child, actors);
        }
    }

    /**
     * A text button by its text, an image button by its skin style name.
     */
    static String nameOf(Actor actor) {
        if (actor instanceof TextButton)
            return ((TextButton) actor).getText().toString();
        if (actor instanceof ImageButton) {
            String name = ((Button) actor).getSkin() == null ? null : ((Button) actor).getSkin().find(((ImageButton) actor).getStyle());
            return name == null ? "image" : name;
        }
        return actor.getName();
    }

    private Vector2 centreOf(Actor actor) {
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        return actor.getStage().stageToScreenCoordinates(centre);
    }

    private static boolean onScreen(Actor actor, Vector2 centre) {
        if (centre.x < 0 || centre.x > WIDTH || centre.y < 0 || centre.y > HEIGHT)
            return false;
        for (ScrollPane pane = actor.firstAscendant(ScrollPane.class); pane != null; pane = pane.getParent() == null ? null : pane.getParent().firstAscendant(ScrollPane.class)) {
            Vector2 local = actor.localToActorCoordinates(pane, new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            if (local.x < 0 || local.x > pane.getWidth() || local.y < 0 || local.y > pane.getHeight())
                return false;
        }
        return true;
    }

    private static String oneLine(String text) {
        return text.trim().replace("\n", " | ");
    }

    private void touch(int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void key(int action) {
        graphics.getView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }

    private static Field field(Object object, String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalStateException(object.getClass() + " has no field " + name);
    }

    public static Object get(Object object, String name) {
        try {
            return field(object, name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Object object, String name, Object value) {
        try {
            field(object, name).set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
