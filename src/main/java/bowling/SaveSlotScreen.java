/*
 * Loads the save data through SaveManager, lists the used slots and lets the player resume one.
 * Row 0 is a heading and row 1 a blank spacer. Slot rows start at index 2, so row r stands for
 * slot r-2, and the keys wrap among those rows.
 */
package bowling;

import javax.microedition.lcdui.Graphics;

import privetia.stringtable.StringTable;

public final class SaveSlotScreen extends BaseScreen
{
   private BaseScreen returnScreen;
   
   public SaveSlotScreen(final BaseScreen returnScreen) {
      super(13, false);
      this.returnScreen = returnScreen;
      SaveManager.instance.load();
      final int[] usedSlots;
      String[] labels;
      if ((usedSlots = SaveManager.instance.getUsedSlots()) == null) {
         (labels = new String[2])[0] = StringTable.get(24);
         labels[1] = "";
      }
      else {
         (labels = new String[2 + usedSlots.length])[0] = StringTable.get(40);
         labels[1] = "";
         for (int i = 0; i < usedSlots.length; ++i) {
            labels[2 + i] = StringTable.get(usedSlots[i]);
         }
      }
      // With no used slots the menu holds only the heading and the spacer, and the spacer is
      // preselected.
      this.view = new PinMenu(true, true, false, 1, 2, labels, 165, (usedSlots != null) ? 136 : 0);
      if (usedSlots == null) {
         this.view.selectIndex(1);
      }
      else {
         this.view.selectIndex(2);
      }
   }
   
   public final boolean onSelect(final int mode) {
      return true;
   }
   
   public final void draw(final Graphics graphics) {
      this.view.paint(graphics);
   }
   
   public final boolean onKey(final int keys) {
      if ((keys & 0x2) != 0x0) {
         // Up from row 2 or above it wraps to the last row. Down from the last row wraps back to
         // row 2.
         if (this.view.selected <= 2) {
            this.view.selectIndex(this.view.itemCount() - 1);
         }
         else {
            this.view.selectPrevious();
         }
      }
      else if ((keys & 0x40) != 0x0) {
         if (this.view != null && this.view.selected < this.view.itemCount() - 1) {
            this.view.selectNext();
         }
         else {
            this.view.selectIndex(2);
         }
      }
      else if ((keys & 0x2100) != 0x0) {
         // Row 3, for example, resumes slot 1. When resumeSlot declines, the key is reported as
         // unhandled.
         final int slot = this.view.selected - 2;
         if (SaveManager.instance.resumeSlot(slot, this)) {
            return true;
         }
      }
      else if ((keys & 0xC000) != 0x0) {
         tBowlingMidlet.game.pushScreen(12, this.returnScreen);
         return true;
      }
      return false;
   }
   
   public final boolean onTap(final int x, final int y) {
      int hit;
      // Taps on the heading, on the spacer or outside any row are ignored.
      if ((hit = this.view.indexAt(x, y)) == 0 || hit == 1 || hit < 0) {
         return false;
      }
      return super.onTap(x, y);
   }
}
