/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which MicroEmulator lacks and no
 * registry serves. Only the members the game calls; it renders nothing.
 */
package javax.microedition.m3g;

/**
 * An interface here; JSR 184 makes it a class.
 */
public interface AnimationController extends Object3D
{
    void setActiveInterval(int start, int end);
    void setPosition(float sequenceTime, int worldTime);
    float getSpeed();
    void setSpeed(float speed, int worldTime);
    float getWeight();
    void setWeight(float weight);
}
