/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which MicroEmulator lacks and no
 * registry serves. Only the members the game calls; it renders nothing.
 */
package javax.microedition.m3g;

/**
 * An interface here; JSR 184 makes it a class.
 */
public interface AnimationTrack extends Object3D
{
    AnimationController getController();
    KeyframeSequence getKeyframeSequence();
}
