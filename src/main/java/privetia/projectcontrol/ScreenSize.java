package privetia.projectcontrol;

/*
*   Store the width/height of screen as static int.
*/
public final class ScreenSize
{
   public static int width  = 240;
   public static int height = 320;
}
