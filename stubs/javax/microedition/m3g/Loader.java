/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which MicroEmulator lacks and no
 * registry serves. Only the members the game calls; it renders nothing.
 */
package javax.microedition.m3g;

public class Loader
{
    /** There are no .m3g scenes: each load gives a new blank world. */
    public static Object3D[] load(String name) throws java.io.IOException
    {
        return new Object3D[] { new BlankNode(0) };
    }
}
