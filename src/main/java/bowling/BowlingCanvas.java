/*
 * Runs the game's screens on a full-screen canvas with its own loop thread. The screens sit in a
 * singly linked queue of ScreenNode entries, and the head is the active screen. A screen becomes
 * active when its onSelect accepts it. The loop removes the head once isActive() reports true and
 * offers the next node; otherwise it redraws the head about every 10 ms. Key and pointer events
 * become bit command codes held in one pending slot, read through takePendingKey. The pause and
 * resume hooks release or reload audio, notify the head screen and block input until a resume key.
 */
package bowling;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import app.flags.FeatureFlags;
import privetia.projectcontrol.ScreenSize;

public final class BowlingCanvas extends GameCanvas implements Runnable
{
    /** Number of BowlingCanvas instances created so far. */
    public static int instanceCount = 0;
    /** The display used to show this canvas. */
    private Display display;
    /** Graphics context used for rendering. */
    public static Graphics graphics;
    /** Top of the screen stack. */
    private ScreenNode screenTop;
    /** Bottom of the screen stack. */
    private ScreenNode screenBottom;
    /** Number of screens currently on the stack. */
    private int screenCount;

    /** Main loop flag. */
    private boolean running = true;
    /** Set by sleep() / wake(). The canvas thread waits when true. */
    private boolean paused = false;
    /** Ignore all input until the paused state is left. */
    public static boolean inputBlocked = false;
    /** Set when the game was paused; cleared when the player resumes. */
    public boolean resumePending = false;
    /** The last keyboard/pointer event, decoded into command codes. */
    private int pendingKey = 0;
    
    /** Render synchronization state. 1=awaiting paint, 2=paint in progress, 0=idle. */
    private int paintState = 0;

    /**
     * The stack starts empty, so the loop thread started here only idles until the first screen is
     * pushed.
     */
    public BowlingCanvas(Display display, int keyGroup) {
        super(false);
        instanceCount++;
        
        ScreenSize.width = getWidth();
        // This estimate, taken before full-screen mode, is replaced below by the clip size of the
        // full-screen graphics.
        ScreenSize.height = getHeight() + 30;
        
        this.display = display;
        setFullScreenMode(true);
        
        BowlingCanvas.graphics = getGraphics();
        ScreenSize.width = BowlingCanvas.graphics.getClipWidth();
        ScreenSize.height = BowlingCanvas.graphics.getClipHeight();

        screenCount = 0;
        screenTop = null;
        screenBottom = null;

        this.display.setCurrent(this);
        (new Thread(this)).start();
    }

    public final void showNotify() {
        if(FeatureFlags.isDebugEnabled()) return;
        resumeGame();
    }

    /**
     * The resume flags are set here even when pauseGame returns early for the intro screen.
     */
    public final void hideNotify() {
        if(FeatureFlags.isDebugEnabled()) return;
        pauseGame();
        
        Bowler.defaultLabel += "ZZZ";
        // Ignore all input until the paused state is left.
        inputBlocked = true;
        resumePending = true;
    }

    public final void wake() {
        synchronized (this) {
            paused = false;
            notifyAll();
        }
    }

    /**
     * This only raises the flag. The loop thread waits on its next pass, so a repaint already
     * under way still finishes. Only wake() releases it.
     */
    public final void sleep() {
        paused = true;
    }

    public final void pauseGame() {
        // App is being paused. Release all audio players.
        if(SoundManager.instance != null) {
            SoundManager.instance.releasePlayers();
        }
        // Do nothing while the loading screen is shown.
        if (screenTop != null && screenTop.screen != null
                && screenTop.screen instanceof IntroScreen) return;

        // Past the intro check, the loop stops on its next pass and the head screen is told
        // through start(now, true).
        sleep();
        if (screenTop != null && screenTop.screen != null) screenTop.screen.start(currentTime(), true);
        
        resumePending = true;
 
        // App is paused. Block all input.
        inputBlocked = true;
    }

    public final void resumeGame() {
        // App is resumed. Re-load audio resources. 
        if(SoundManager.instance != null) {
            SoundManager.instance.loadAll();
        }
        
        // Do nothing while the loading screen is shown.
        if (screenTop != null && screenTop.screen != null
                && screenTop.screen instanceof IntroScreen) return;

        setFullScreenMode(true);

        if (screenTop != null && screenTop.screen != null) screenTop.screen.unpause(currentTime(), true);
        // wake comes after the screen's unpause, so the loop does not redraw a screen that has not
        // been resumed. Input stays blocked until keyPressed or the soft-key strip clears it.
        wake();
    }

    /**
     * Returns false when the screen accepts onSelect(node.type) and wakes the loop. Returns true
     * when node is null, has no screen or refuses, which popScreens reads as "keep popping".
     */
    public final boolean advanceScreen(ScreenNode node) {
        if (node != null && node.screen != null
                && node.screen.onSelect(node.type) == true) {
            wake();
            return false;
        }
        return true;
    }

    public final void pushScreen(int type, BaseScreen screen) {
        pushNode(new ScreenNode(type, screen, null));
    }

    /**
     * Only the first node pushed onto an empty list is offered at once. Later nodes queue behind
     * screenBottom and are offered only when the screens ahead of them are popped. A head that
     * refuses onSelect still stays on top.
     */
    public final void pushNode(ScreenNode node) {
        if (screenTop == null) {
            screenTop = node;
            screenBottom = screenTop;
            advanceScreen(node);
        } else {
            screenBottom.next = node;
            screenBottom = node;
        }
        screenCount++;
    }

    public final void popAll() {
        popScreens(false);
    }

    /**
     * The loop calls update() on the head, unlinks it and offers the next node. It stops at the
     * first node that accepts, which wakes the loop, or when the list runs out, in which case the
     * loop stays asleep.
     */
    public final void popScreens(boolean option) {
        boolean continueFlag = true;
        sleep();
        do {
            if (continueFlag == false || screenTop == null) break;
            
            if (screenTop.screen != null) screenTop.screen.update();
            
            ScreenNode popped = screenTop;
            screenTop = null;
            screenTop = popped.next;
            screenCount--;
            if (option == true) System.gc();
            continueFlag = advanceScreen(screenTop);
        } while (true);
    }

    /**
     * update() is called on the head only, and screenTop must be non-null. Afterwards the loop
     * sleeps until a pushed screen accepts onSelect.
     */
    public final void clearStack() {
        sleep();
        if (screenTop.screen != null) {
            screenTop.screen.update();
        }

        do {
            if (screenTop != null) {
                screenTop = screenTop.next;
            }
        } while (screenTop != null);

        screenBottom = null;
        screenCount = 0;
    }

    public final void pointerReleased(int x, int y) {
        // Touches on the bottom strip act as soft keys.
        if(y + 12 > ScreenSize.height) {
            pendingKey = x < ScreenSize.width / 2 ? 8192 : 16384;
            // While resuming, a left-strip tap only lifts the block and is consumed, so no 8192
            // reaches the screen.
            if(resumePending && pendingKey == 8192) {
                resumePending = false;
                pendingKey = 0;
                inputBlocked = false;
            }
            return;
        }

        if (screenTop == null) return;
        if (screenTop.screen instanceof HelpScreen) {
            pendingKey = ((HelpScreen) (screenTop.screen)).keyAt(x, y);
            return;
        }
        if (screenTop.screen instanceof PlayerPickerScreen) {
            pendingKey = ((PlayerPickerScreen) (screenTop.screen)).keyAt(x, y);
            return;
        }
        if (screenTop.screen instanceof SoundOptionsMenu) {
            pendingKey = ((SoundOptionsMenu) (screenTop.screen)).hitTest(x, y);
            return;
        }
        if (screenTop.screen.commandBarActive) {
            if (screenTop.screen.popup != null && screenTop.screen.popupActive) {
                pendingKey = screenTop.screen.popup.keyAt(x, y);
                return;
            }
            Menu menu;
            int selected = (menu = screenTop.screen.commandBar.menu).selected;
            // hitTest moves the selection first, so a tap confirms only on the item that was
            // already selected. With item 1 selected, a tap on row 2 just selects it, and a second
            // tap on row 2 yields 256.
            int hit = menu.hitTest(x, y) && menu.selected == selected ? 1 : 0;
            if (hit != 0) {
                pendingKey = 256;
            }
            return;
        }
        if (screenTop.screen.hasView()) {
            if (screenTop.screen.onTap(x, y)) {
                pendingKey = 256;
            }
            return;
        }
    }

    public final void keyPressed(int key) {
        // While input is blocked, only fire, 5 or 3 unblocks it.
        if (inputBlocked) {
            if(key == -5 || key == KEY_NUM5 || key == KEY_NUM3) {
                // The unblocking press itself sends no command.
                inputBlocked = false;
                resumePending = false;
            }
            return;
        }

        // Each recognised key overwrites the single slot, so a code not yet taken is lost.
        // Unrecognised keys leave the slot unchanged.
        switch (key) {
            case -1:
                pendingKey = 2;
                break;

            case -2:
                pendingKey = 64;
                break;

            case KEY_NUM4:
            case -3:
                pendingKey = 4;
                break;

            case KEY_NUM6:
            case -4:
                pendingKey = 32;
                break;

            case -5:
            case KEY_NUM5:
                pendingKey = 256;
                break;

            case KEY_NUM1:
                pendingKey = 16384;
                break;

            case KEY_NUM3:
                pendingKey = 8192;
                break;

            case -12:
                pendingKey = 32768;
                break;

            default:
                break;
        }
    }

    /**
     * The slot is read and then cleared; 0 means no input.
     */
    public final int takePendingKey() {
        if (pendingKey == 0) {
            return 0;
        } else {
            int pendingKey = this.pendingKey;
            this.pendingKey = 0;
            return pendingKey;
        }
    }

    /**
     * Without wake, a paused loop would stay in wait() and never see running cleared.
     */
    public final void stop() {
        running = false;
        wake();
    }

    // Renders the top screen only when a paint has been requested (paintState == 1).
    public final void paint(Graphics g){
        if (paintState == 1) {
            graphics = g;
            paintState = 2;
            if (screenTop != null && screenTop.screen != null) {
                // Exceptions from render are dropped, and paintState still returns to 0.
                try {
                    ScreenSize.width = g.getClipWidth();
                    ScreenSize.height = g.getClipHeight();
                    screenTop.screen.render(g);
                } catch (Exception ex) {
                }
            }
        } else {
            super.paint(g);
        }
        paintState = 0;
    }
    
    /**
     * The head screen is drawn into the off-screen buffer and shown with flushGraphics. ScreenSize
     * is refreshed first so render sees the current clip. The head screen must be non-null.
     */
    public final void repaintScreen() {
        Graphics graphics = getGraphics();
        ScreenSize.width = graphics.getClipWidth();
        ScreenSize.height = graphics.getClipHeight();
        screenTop.screen.render(graphics);
        flushGraphics();
    }

    public static final long currentTime() {
        return System.currentTimeMillis();
    }

    public final void run() {
        while (running)  {
            try {
                // paused is checked again inside the lock because wake clears it under the same
                // lock. A wake arriving between the outer check and wait() therefore cannot be
                // missed.
                if(paused) {
                    synchronized (this) {
                        try {
                            if (paused) wait();
                        } catch (InterruptedException interruptedexception) {
                        }
                    }
                }

                if(((screenTop != null) && (screenTop.screen != null))) {
                    BaseScreen old_screen = screenTop.screen;
                    if(screenTop.screen.isActive() == true && old_screen == screenTop.screen) {
                        popAll(); 
                    }
                    else if(old_screen == screenTop.screen && BaseScreen.paused == false) {
                        repaintScreen();
                    }
                }
                // The 10 ms pause yields to other threads. Exceptions in a pass are dropped, so
                // the loop keeps running.
                Thread.sleep(10);
            }
            catch(Exception e) {
            }
        }
    }
}
