/*
 * Screen that draws nothing and ignores input; onSelect and onKey always return false.
 */
package bowling;

import javax.microedition.lcdui.Graphics;

public final class NullScreen extends BaseScreen {
   public static NullScreen instance = null;

   public NullScreen() {
      super(16, false);
   }

   public final boolean onSelect(int param) {
      return false;
   }

   public final void draw(Graphics g) {
   }

   public final boolean onKey(int keys) {
      return false;
   }
}
