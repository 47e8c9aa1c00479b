package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

import privetia.animation.AnimationSequencer;
import privetia.animation.TrackListener;
import privetia.projectcontrol.ScreenSize;

/**
 * Screen that renders an M3G world animated by an {@link AnimationSequencer}
 * and, once the animation is done, shows a menu of {@link #labels}.
 *
 * <p>Phases: 0 plays track 0; 1 shows the menu; 2 locks input.</p>
 */
public abstract class AnimatedScene extends BaseScreen implements TrackListener {
    /** M3G world of the scene. */
    protected World world = null;
    /** {@link BowlingCanvas#currentTime()} when the current phase started. */
    protected long startTime = 0L;
    /** M3G renderer, bound to the canvas's Graphics while drawing. */
    protected Graphics3D renderer = Graphics3D.getInstance();

    /** Set once the menu is shown; the world is no longer rendered then. */
    protected boolean introDone = false;
    /** Value reported by {@link #isReady()}. */
    protected boolean selectionMade = false;
    /** Set once the animation of the current phase has ended. */
    protected boolean readyToSelect = false;

    /** Sequencer playing the scene's animation tracks. */
    protected AnimationSequencer animations;
    /** Optional bowler animated together with the world. */
    protected Bowler bowler = null;
    /** Current phase. */
    public int phase = -1;
    /** Labels of the menu rows. */
    public String[] labels;

    /** Pin sprite drawn bottom-right once the menu is shown. */
    protected Image pinImage = null;

    /**
     * A missing or unreadable sprite leaves pinImage null; draw then skips the sprite instead of
     * failing.
     */
    public AnimatedScene(int screenId) {
        super(screenId, false);
        try {
            pinImage = Image.createImage("/MenuPin.png");
        } catch (Exception e) {
            pinImage = null;
        }
    }

    /**
     * Loads {@code /IntroElements.m3g} and binds three animation
     * controllers of the world to one node via
     * {@link AnimationSequencer#addTrack}.
     */
    public final void loadWorld() {
        try {
            // Requires animations to be set first; otherwise addTrack throws, the catch below
            // swallows it, and no track is added.
            world = (World) Loader.load("/IntroElements.m3g")[0];
            // All three tracks are bound to this one node. If any lookup or load step throws, the
            // later tracks are not added.
            Node rootNode = (Node) world.find(651269649);

            AnimationController ctrl;

            ctrl = (AnimationController) world.find(465680040);
            animations.addTrack(ctrl, rootNode);

            ctrl = (AnimationController) world.find(472246510);
            animations.addTrack(ctrl, rootNode);

            ctrl = (AnimationController) world.find(930121019);
            animations.addTrack(ctrl, rootNode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Until the menu is shown, advances the tracks, the bowler and the world
     * and renders it; afterwards draws a black background with the pin
     * sprite, the logo and the menu.
     */
    public void draw(Graphics g) {
        if (!introDone) {
            // Time since the current phase began. setPhase resets startTime, so every phase's
            // animation starts from 0.
            int elapsed = (int) (BowlingCanvas.currentTime() - startTime);

            // The tracks, the bowler and the world all get the same elapsed value so they stay in
            // step.
            animations.update(elapsed);

            if (bowler != null) {
                bowler.animateFrame(elapsed);
            }

            world.animate(elapsed);

            // Render the world into the canvas Graphics.
            if (renderer != null && world != null) {
                // bindTarget and releaseTarget must pair around render, or the Graphics stays
                // bound to the renderer.
                renderer.bindTarget(g);
                renderer.render(world);
                renderer.releaseTarget();
            }
        } else {
            g.setColor(0);
            g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

            if (pinImage != null) {
                // For example, a 240x320 screen puts the corner at (219, 304); the RIGHT|BOTTOM
                // anchor places the image's bottom-right corner there.
                int px = ScreenSize.width  - ScreenSize.width  / 11;
                int py = ScreenSize.height - ScreenSize.height / 20;
                g.drawImage(pinImage, px, py, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }

        if (introDone) {
            tBowlingMidlet.drawLogo(g, 2);

            if (view != null) {
                boolean focused = view.paint(g);
                // selectionMade only follows the view once input is locked and the phase's
                // animation has ended. In practice that means after phase 2 ends.
                if (inputLocked && readyToSelect) {
                    selectionMade = focused;
                }
            }
        }
    }

    /** Starts phase 1. */
    public boolean onSelect(int cmd) {
        startPhase(1);
        return true;
    }

    /** Unlocks input, registers as listener and starts the phase; phase 1 shows the menu. */
    public final void startPhase(int nextPhase) {
        inputLocked = false;
        selectionMade = false;

        if (animations != null) {
            // The listener is registered before setPhase so the sequencer reports the end of track
            // 0 back here.
            animations.listener = this;
        }

        setPhase(nextPhase);

        // Phase 1 sets the menu items here, because onTrackEnd only sets them in phase 0.
        if (labels != null && nextPhase == 1) {
            introDone = true;
            view.setItems(labels, true);
        }
    }

    /**
     * Stops tracks 0 to 2 and restarts the phase clock. Phase 0 plays
     * track 0 at normal speed; any other phase ends at once. Phase 2 also
     * locks input.
     */
    public final void setPhase(int nextPhase) {
        if (nextPhase == 2) {
            inputLocked = true;
        }
        this.phase = nextPhase;
        this.readyToSelect = false;
        startTime = BowlingCanvas.currentTime();

        // All three tracks are stopped so that a track from an earlier phase does not keep
        // animating the world.
        animations.stop(0);
        animations.stop(1);
        animations.stop(2);

        if (phase == 0) {
            // Only reached with phase 0, so this sets and plays track 0.
            animations.setSpeed(phase, 1.0f);
            animations.play(phase);
        } else {
            // Other phases have no animation, so their end is handled right away. readyToSelect is
            // already true when setPhase returns.
            onTrackEnd(0);
        }
    }

    public final boolean isReady() {
        return selectionMade;
    }

    /** Sets the phase to 1. */
    public final void update() {
        // Only the field changes; the clock and the tracks are left as they are.
        phase = 1;
    }

    /**
     * Called when an animation has ended. Below phase 2 the menu is
     * shown (its labels are set in phase 0); in phase 2 input is locked.
     */
    public final void onTrackEnd(int time) {
        if (bowler != null) {
            bowler.removeFrom(world);
        }

        if (phase < 2) {
            if (phase == 0) {
                // Phase 1 has its items set in startPhase instead.
                view.setItems(labels, true);
            }
            introDone = true;
        } else {
            inputLocked = true;
        }
        readyToSelect = true;
    }

    public final void onRepeat(int time) {}
}
