/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which MicroEmulator lacks and no
 * registry serves. Only the members the game calls; it renders nothing.
 */
package javax.microedition.m3g;

/**
 * An interface here; JSR 184 makes it an abstract class.
 */
public interface Object3D
{
    Object3D find(int userID);
    Object3D duplicate();
    int animate(int time);
    int getAnimationTrackCount();
    AnimationTrack getAnimationTrack(int index);
}
