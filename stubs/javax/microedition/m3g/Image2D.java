/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which MicroEmulator lacks and no
 * registry serves. Only the members the game calls; it renders nothing.
 */
package javax.microedition.m3g;

public class Image2D
{
    public Image2D(int format, int width, int height)
    {
    }
}
