package bowling;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

import privetia.projectcontrol.ScreenSize;

/**
 * Test helper: starts the MIDlet once per JVM in headless MicroEmulator, as
 * the emulator runs it, and drives it through the game's canvas.
 */
final class Phone {
    /**
     * The navigation keys are negative game codes. KEY1 and KEY3 are the character codes of '1'
     * and '3'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int KEY1 = 49, KEY3 = 51;

    /** Starts the MIDlet and waits for the language question. */
    static void start() throws Exception {
        if (tBowlingMidlet.game != null) {
            return;
        }
        // A daemon thread, so the emulator does not keep the JVM running once the tests end.
        Thread host = new Thread() {
            public void run() {
                // startApp waits in loadAssets until the language is chosen
                Headless.main(new String[] { "bowling.tBowlingMidlet",
                        "--propertiesjad", "tBowling.jad", "--rms", "memory",
                        "--appclassloader", "system" });
            }
        };
        host.setDaemon(true);
        host.start();
        // Allow 30 seconds for the canvas to exist and for the intro screen, with its view, to
        // reach the top.
        long end = System.currentTimeMillis() + 30000;
        while (tBowlingMidlet.game == null || !(top() instanceof IntroScreen) || !top().hasView()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the game if it is not running, in English with sound, and waits for the main menu. */
    static MainMenu2 mainMenu() throws Exception {
        if (tBowlingMidlet.game == null) {
            start();
            // The two FIRE presses take the default answers to the opening questions.
            key(FIRE);
            key(FIRE);
        }
        MainMenu2 menu = (MainMenu2) waitFor(MainMenu2.class);
        // The main menu is only used once its intro has finished.
        while (!menu.introDone) {
            Thread.sleep(20);
        }
        return menu;
    }

    /** Presses a key and gives the game loop time to handle it. */
    static void key(int code) throws Exception {
        // The key is handed to the canvas from the test thread, and the game loop picks it up
        // through pendingKey.
        tBowlingMidlet.game.keyPressed(code);
        settle();
    }

    static void tap(int x, int y) throws Exception {
        tBowlingMidlet.game.pointerReleased(x, y);
        settle();
    }

    private static void settle() throws Exception {
        // Wait up to 5 seconds for the loop to take the key, then 150 ms more for its effects. If
        // the key is never taken, this goes on without failing.
        long end = System.currentTimeMillis() + 5000;
        while (((Integer) field(tBowlingMidlet.game, BowlingCanvas.class, "pendingKey")).intValue() != 0
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(150);
    }

    /** Moves a menu's selection down to a row and chooses it with fire. */
    static void choose(Menu view, int row) throws Exception {
        // Only DOWN is pressed, so reaching a row above the selection relies on wrapping round.
        // The test fails after more presses than there are rows.
        for (int i = 0; view.selected != row; i++) {
            if (i > view.itemCount()) {
                throw new AssertionError("row " + row + " is not reached");
            }
            key(DOWN);
        }
        key(FIRE);
    }

    /** Taps a menu row. */
    static void tapRow(Menu view, int row) throws Exception {
        // This point lies just inside the row's top-left corner.
        tap(view.itemX[row] + 1, view.itemY[row] + 2);
    }

    /** Taps the bottom strip: the left or the right soft key. */
    static void tapSoftKey(boolean left) throws Exception {
        // The point is 2 pixels in from the bottom corner on that side.
        tap(left ? 2 : ScreenSize.width - 2, ScreenSize.height - 2);
    }

    /** The screen on top of the canvas's queue. */
    static BaseScreen top() throws Exception {
        ScreenNode node = (ScreenNode) field(tBowlingMidlet.game, BowlingCanvas.class, "screenTop");
        return node == null ? null : node.screen;
    }

    /** Waits until a screen of that class is on top. */
    static BaseScreen waitFor(Class type) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        BaseScreen screen;
        while (!type.isInstance(screen = top())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited for " + type.getName() + ", have " + screen);
            }
            Thread.sleep(20);
        }
        // Gives the new screen time to set itself up before the test acts on it.
        Thread.sleep(150);
        return screen;
    }

    /** Reads a private field of the game. */
    static Object field(Object owner, Class type, String name) throws Exception {
        // getDeclaredField only finds fields declared by this exact class, so callers pass the
        // declaring class (for example, BaseScreen for "overlay").
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
