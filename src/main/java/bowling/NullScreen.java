package bowling;

import javax.microedition.lcdui.Graphics;

public final class NullScreen extends BaseScreen {
   public static NullScreen instance = null;

   public NullScreen() {
      super(16, false);
   }

   public final boolean onSelect(int param) {
      boolean done = false;
      return done;
   }

   public final void draw(Graphics g) {
   }

   public final boolean onKey(int keys) {
      boolean done = false;
      return done;
   }
}
