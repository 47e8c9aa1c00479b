package bowling;

import javax.microedition.lcdui.Graphics;

import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;
import se.BitmapFontText;

/**
 * Base screen for every menu/game screen in the app.
 *
 * <p>Holds a {@link MainMenu}, an optional {@link HelpScreen} popup and an
 * optional overlay screen, and routes keys ({@link #pollKey}) and drawing
 * ({@link #render}) to whichever of them is active. Subclasses implement
 * {@link #draw(Graphics)} for their own content and {@link #onKey(int)}
 * for their own key handling.</p>
 */
public abstract class BaseScreen {
    /** When set, the command bar is drawn and receives the keys. */
    public boolean commandBarActive = false;

    /** Global flag stored by {@link #start}; while set, {@link #isActive} reports false. */
    public static boolean paused = false;

    /** When true, keys and drawing go to {@link #popup} instead of the screen. */
    public boolean popupActive = false;

    /** When true, keys and drawing go to {@link #overlay} instead of the screen. */
    protected boolean dialogActive = false;

    /** Screen identifier. */
    protected int screenId = -1;

    /** Drawable content for the screen; null when the screen has none. */
    protected Menu view;

    /** While set, pending keys are not polled. */
    protected boolean inputLocked = false;

    /** Tick recorded by {@link #start}. */
    protected static long timestamp;

    /** Command bar of this screen. */
    public MainMenu commandBar = null;

    /** Popup drawn instead of the screen while {@link #popupActive}. */
    public HelpScreen popup = null;

    /** Overlay drawn instead of the screen while {@link #dialogActive}. */
    private BaseScreen overlay = null;

    /** Returns whether this screen has a view. */
    public final boolean hasView() {
        if (view != null) {
            return true;
        }
        return false;
    }

    /** Returns true when the tap hits the view without changing its selection. */
    public boolean onTap(int x, int y) {
        // view must be non-null. A tap that moves the highlight only reselects; only a hit that
        // leaves view.selected unchanged reports true.
        int selectedAtDown = view.selected;
        boolean tapped = view.hitTest(x, y);
        if (tapped && view.selected == selectedAtDown) {
            return true;
        }
        return false;
    }

    BaseScreen(int id, boolean ignored) {
        this.screenId = id;
        // Every screen gets its own command bar, even one that never turns it on.
        commandBar = new MainMenu(id, this);
    }

    /**
     * Polls a pending key. While {@link #paused} this reports false;
     * otherwise, when no key was handled, falls back to {@link #isReady()}.
     */
    public final boolean isActive() {
        // The key is polled before the pause check, so a key arriving while paused is consumed and
        // its result discarded.
        boolean keyAvailable = pollKey();
        if (paused) {
            return false;
        }
        if (!keyAvailable) {
            keyAvailable = isReady();
        }
        return keyAvailable;
    }

    /** Override to report the screen ready on its own. */
    public boolean isReady() { return false; }

    /** Hook; no-op by default. */
    public void update() {}

    /**
     * Records the tick unless paused or the command bar is active, stores the pause flag,
     * and turns on the command bar for screens 22, 24 and 25.
     */
    public final void start(long nowMs, boolean firstTime) {
        // timestamp is static and shared by all screens; while paused or while the command bar is
        // up, the earlier tick is kept.
        if (!paused && !commandBarActive) {
            timestamp = nowMs;
        }
        // paused is static, so this call pauses or unpauses every screen.
        paused = firstTime;
        if (screenId == 24
         || screenId == 25
         || screenId == 22) {
            commandBarActive = true;
        }
    }

    /** Clears the global pause flag when {@code fresh}, otherwise turns the command bar off. */
    public void unpause(long resumedAt, boolean fresh) {
        if (fresh) {
            paused = false;
            return;
        }
        commandBarActive = false;
    }

    /**
     * Renders the screen:
     *   - input blocked: black fill, string 188 centered and a footer.
     *   - popupActive: draws only the popup.
     *   - dialogActive: draws only the overlay.
     *   - otherwise: {@link #draw(Graphics)}, then the {@link MainMenu} if {@link #commandBarActive}.
     */
    public final void render(Graphics g) {
        // Checked first, so it overrides the popup and the overlay.
        if (BowlingCanvas.inputBlocked) {
            g.setColor(0);
            g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
            g.setColor(-1);
            g.setFont(GameResources.bodyFont);
            BitmapFontText.drawString(g, BitmapFontText.FONT,
                StringTable.get(188),
                ScreenSize.width / 2,
                ScreenSize.height / 2,
                Graphics.HCENTER | Graphics.BOTTOM);
            tBowlingMidlet.drawFooter(g, 0, 135);
            return;
        }

        if (popupActive) {
            popup.draw(g);
            return;
        }
        if (dialogActive) {
            overlay.draw(g);
            return;
        }
        // An exception from draw is swallowed so the command bar is still painted.
        try {
            draw(g);
        } catch (Exception e) {
            // Errors while drawing are ignored.
        }
        if (commandBarActive) {
            commandBar.paint(g);
        }
    }

    /**
     * Takes the pending key, unless input is locked, and hands it to
     * {@link #handleKey(int)}.
     */
    public final boolean pollKey() {
        boolean handled = false;
        if (!inputLocked) {
            // takePendingKey consumes the key; 0 means no key is pending.
            int key = tBowlingMidlet.game.takePendingKey();
            if (key != 0) {
                handled = handleKey(key);
            }
        }
        return handled;
    }

    /**
     * Routes a key based on current modal state:
     * <ul>
     *   <li><b>popupActive:</b> the popup gets the key and is closed when it
     *       returns true.</li>
     *   <li><b>dialogActive:</b> the overlay gets the key and is closed when it
     *       returns true.</li>
     *   <li><b>commandBarActive:</b> the key goes to {@link MainMenu#handleCommand(BaseScreen,int)}.</li>
     *   <li>otherwise: the result of {@link #onKey(int)}.</li>
     * </ul>
     * On screen 25 a key for the popup or overlay also sets {@link LaneScene#skipAll}.
     */
    private boolean handleKey(int key) {
        boolean pop = false;

        if (popupActive) {
            // On screen 25 the skip flag is set after the popup has seen the key, whether or not
            // it closes.
            pop = popup.onKey(key);
            if (screenId == 25) {
                LaneScene.skipAll = true;
            }
            if (pop) {
                popupActive = false;
                // The popup is dropped; showPopup builds a new one each time.
                popup = null;
                // A key that closes the popup or overlay is reported as not handled, so isActive
                // falls back to isReady.
                pop = false;
            }
        } else if (dialogActive) {
            if (screenId == 25) {
                LaneScene.skipAll = true;
            }
            // Only dialogActive is cleared; overlay keeps its reference until the next setOverlay.
            if ((pop = overlay.onKey(key)) != false) {
                dialogActive = false;
                pop = false;
            }
        } else if (commandBarActive) {
            pop = false;
            // Command-bar keys are always reported as not handled.
            commandBar.handleCommand(this, key);
        } else {
            pop = onKey(key);
        }
        return pop;
    }

    /**
     * Opens a {@link HelpScreen} popup over strings
     * {@code [stringTableStart, stringTableEnd]}; ranges starting at 95 and 105
     * get the titles 163 and 162.
     */
    public final void showPopup(int stringTableStart, int stringTableEnd) {
        popupActive = true;
        int idxToShow = -1;
        // 0x5F is 95, 0xA3 is 163, 0x69 is 105 and 0xA2 is 162. Any other start gets -1, meaning
        // no title.
        if (stringTableStart == 0x5F) {
            idxToShow = 0xA3;
        } else if (stringTableStart == 0x69) {
            idxToShow = 0xA2;
        }
        // Built with returnOnClose false, so closing only clears popupActive here.
        popup = new HelpScreen(this, 7, stringTableStart, stringTableEnd, false, idxToShow);
    }

    /**
     * Shows an overlay on top of this screen. The overlay receives keys
     * until it returns true (see {@link #handleKey}).
     */
    public final void setOverlay(BaseScreen overlay) {
        this.overlay = overlay;
        dialogActive = true;
    }

    /** Subclass key handler. */
    public abstract boolean onKey(int code);

    /** Subclass paint hook. */
    public abstract void draw(Graphics g);

    /** Subclass selection hook. */
    public abstract boolean onSelect(int cmd);
}
