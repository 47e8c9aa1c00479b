/*
 * Shows a three-row choice list for one game option. On confirmation it writes the chosen row
 * index into the matching static field of OptionsScreen2, then returns to the calling screen.
 */
package bowling;

import javax.microedition.lcdui.Graphics;

import privetia.stringtable.StringTable;

public final class OptionsScreen3 extends BaseScreen
{
   private final int option;
   private BaseScreen returnScreen;
   private final String[] labels;
   
   /**
    * An option of 1, 2 or 3 picks three string IDs for the rows (option 3 uses 34 to 36); any
    * other value leaves the list empty.
    */
   public OptionsScreen3(final BaseScreen returnScreen, final int option) {
      super(15, false);
      this.option = option;
      int[] stringIds = new int[0];
      switch (option) {
         case 1: {
            stringIds = new int[3];
            stringIds[0] = 24;
            stringIds[1] = 25;
            stringIds[2] = 27;
            break;
         }
         case 2: {
            stringIds = new int[3];
            stringIds[0] = 20;
            stringIds[1] = 21;
            stringIds[2] = 22;
            break;
         }
         case 3: {
            stringIds = new int[3];
            for (int i = 0; i < stringIds.length; ++i) {
               stringIds[i] = 34 + i;
            }
            break;
         }
      }
      this.labels = new String[stringIds.length];
      for (int j = 0; j < stringIds.length; ++j) {
         this.labels[j] = StringTable.get(stringIds[j]);
      }
      this.view = new PinMenu(true, true, false, 2, 0, this.labels, 165, 136);
      this.returnScreen = returnScreen;
   }
   
   /**
    * The up and down bits move the selection and are checked before confirm. A 0x2100 bit stores
    * the row, while a 0xC000 bit goes back without storing. Both exits push screen 14 with
    * returnScreen and return true.
    */
   public final boolean onKey(final int keys) {
      if ((keys & 0x2) != 0x0) {
         this.view.selectPrevious();
      }
      else if ((keys & 0x40) != 0x0) {
         this.view.selectNext();
      }
      else {
         if ((keys & 0x2100) != 0x0) {
            // The stored value is the row index, 0 to 2, not a string ID.
            final int selected = this.view.selected;
            switch (this.option) {
               case 1: {
                  OptionsScreen2.opponentIndex = selected;
                  break;
               }
               case 2: {
                  OptionsScreen2.difficultyIndex = selected;
                  break;
               }
               case 3: {
                  OptionsScreen2.laneIndex = selected;
                  break;
               }
            }
            tBowlingMidlet.game.pushScreen(14, this.returnScreen);
            return true;
         }
         if ((keys & 0xC000) != 0x0) {
            tBowlingMidlet.game.pushScreen(14, this.returnScreen);
            return true;
         }
      }
      return false;
   }
   
   public final void draw(final Graphics graphics) {
      this.view.paint(graphics);
   }
   
   public final boolean onSelect(final int mode) {
      return true;
   }
}
