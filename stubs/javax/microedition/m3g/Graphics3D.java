/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which MicroEmulator lacks and no
 * registry serves. Only the members the game calls; it renders nothing.
 */
package javax.microedition.m3g;

public class Graphics3D
{
    private static Graphics3D instance;
    private Object target;

    public static Graphics3D getInstance()
    {
        if (instance == null)
        {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target)
    {
        this.target = target;
    }

    /** An empty world with no background renders black. */
    public void render(World world)
    {
        if (target instanceof javax.microedition.lcdui.Graphics)
        {
            javax.microedition.lcdui.Graphics g = (javax.microedition.lcdui.Graphics)target;
            g.setColor(0);
            g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        }
    }

    public void releaseTarget()
    {
        target = null;
    }
}
