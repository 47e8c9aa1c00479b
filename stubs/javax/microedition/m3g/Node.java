/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which MicroEmulator lacks and no
 * registry serves. Only the members the game calls; it renders nothing.
 */
package javax.microedition.m3g;

/**
 * An interface here; JSR 184 makes it an abstract class.
 */
public interface Node extends Object3D
{
    Node getParent();
    void setRenderingEnable(boolean enable);
    boolean isRenderingEnabled();
    void setTranslation(float tx, float ty, float tz);
    void translate(float tx, float ty, float tz);
    void getTranslation(float[] xyz);
    void setOrientation(float angle, float ax, float ay, float az);
    void getOrientation(float[] angleAxis);
    void postRotate(float angle, float ax, float ay, float az);
}
