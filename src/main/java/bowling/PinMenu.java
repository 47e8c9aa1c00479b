/*
 * Paints a menu over a black screen. It can add a pin picture near the bottom-right corner and the
 * logo, then draws the menu items and footer. The pin image is loaded once into a static shared by
 * all instances; if loading fails it stays null and the pin is skipped.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import privetia.projectcontrol.ScreenSize;
import se.BitmapFontText;

public final class PinMenu extends Menu {
   protected boolean showTitle;
   protected boolean showPin;
   protected int infoX;
   protected int infoY;
   public static Image pinImage = null;

   public PinMenu(boolean showTitle, boolean showPin, boolean disableUp, int maxVisible, int selected, String[] items, int x, int y) {
      super(items, 2, BitmapFontText.FONT, disableUp);
      this.showTitle = showTitle;
      this.showPin = showPin;
      this.infoX = x;
      this.infoY = y;
      if (pinImage == null) {
         try {
            pinImage = Image.createImage("/MenuPin.png");
         } catch (Exception e) {
            pinImage = null;
         }
      }

   }

   public final boolean paintWithOptions(Graphics g, boolean showMenu, boolean showInfo) {
      boolean result = true;
      g.setColor(0);
      g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
      if (this.showPin && pinImage != null) {
         // The pin's bottom-right corner sits 1/11 of the width from the right and 1/20 of the
         // height from the bottom; on a 176 by 208 screen that is 160, 198.
         int pinX = ScreenSize.width - ScreenSize.width / 11;
         int pinY = ScreenSize.height - ScreenSize.height / 20;
         g.drawImage(pinImage, pinX, pinY, Graphics.RIGHT | Graphics.BOTTOM);
      }

      if (this.showTitle) {
         tBowlingMidlet.drawLogo(g, 2);
      }

      // Items are painted only when showMenu is false, and the result then comes from the
      // superclass paint; otherwise it stays true.
      if (!showMenu) {
         result = super.paint(g);
      }

      if (showInfo) {
         tBowlingMidlet.drawFooter(g, this.infoX, this.infoY);
      }

      return result;
   }

   public final boolean paintWithFlags(Graphics g, boolean mode) {
      return this.paintWithOptions(g, mode, true);
   }

   public final boolean paint(Graphics g) {
      return this.paintWithOptions(g, false, true);
   }
}
