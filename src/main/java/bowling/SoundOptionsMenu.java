/*
 * Shows one of three entries at a time with its saved best value, and bits 4 and 32 cycle through
 * them, wrapping at both ends. It reuses the parent's world and animation sequencer, and either
 * exit bit pushes the parent screen back. The arrows on both sides of the entry name come from one
 * two-part cursor image drawn through clip rectangles. hitTest maps touches on those arrows to the
 * same key bits.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.World;

import privetia.animation.AnimationSequencer;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;
import se.BitmapFontText;
import se.GlyphSheet;

public final class SoundOptionsMenu extends AnimatedScene {
   private BaseScreen returnScreen;
   private int selected = 0;
   private Image cursorImage;
   private int cursorHalfWidth;
   private int optionWidth = 0;
   private int optionY = -1;
   private int optionX = 2;
   private String[] values;
   private String[] difficultyText;
   private GlyphSheet font = BitmapFontText.FONT;

   public SoundOptionsMenu(BaseScreen parent, World scene, AnimationSequencer sequencer) {
      super(9);
      this.selectionMade = false;
      this.world = scene;
      this.animations = sequencer;
      tBowlingMidlet.loadLogo();
      // Entries are laid out just below the logo.
      this.optionY = tBowlingMidlet.logoBottom(2);
      this.difficultyText = new String[1];
      this.values = new String[1];
      this.updateText(this.selected);
      this.returnScreen = parent;

      // optionWidth is the widest of the three entry names (strings 20 to 22) plus 5, so the right
      // arrow clears every name.
      for(int i = 20; i <= 22; ++i) {
         int strwidth = this.font.stringWidth(StringTable.get(i));
         if (5 + strwidth > this.optionWidth) {
            this.optionWidth = 5 + strwidth;
         }
      }

      try {
         this.cursorImage = Image.createImage("/soundCursor.png");
         // the image holds the left and right arrow side by side
         this.cursorHalfWidth = this.cursorImage.getWidth() / 2;
      } catch (Exception e) {
         ;
      }

   }

   public final boolean onSelect(int i) {
      this.startPhase(1);
      return true;
   }

   public final boolean onKey(int keys) {
      // Moving left wraps from 0 to 2 and moving right from 2 to 0; the text is rebuilt after each
      // move.
      if ((keys & 4) != 0) {
         --this.selected;
         if (this.selected < 0) {
            this.selected = 2;
         }

         this.updateText(this.selected);
      } else if ((keys & 32) != 0) {
         ++this.selected;
         if (this.selected > 2) {
            this.selected = 0;
         }

         this.updateText(this.selected);
      } else if ((keys & 49152) != 0) {
         tBowlingMidlet.game.pushScreen(4, this.returnScreen);
         return true;
      }

      return false;
   }

   public final void draw(Graphics g) {
      // The full-screen clip is set first because the arrow drawing below narrows it.
      g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
      super.draw(g);
      if (this.introDone) {
         g.setColor(16763904);
         int currentY = HelpScreen.drawLines(g, this.difficultyText, this.font, this.cursorHalfWidth + 5, this.optionY, 4, -1, 0);
         g.setColor(16777215);
         HelpScreen.drawLines(g, this.values, this.font, 5, currentY, 3, -1, 0);
         // Centres the arrow on the text cell; e.g. a 14-pixel cell and an 8-pixel image give a
         // 3-pixel margin.
         int cursorMargin = (this.font.cellHeight - this.cursorImage.getHeight()) / 2;
         int x1 = this.optionX;
         int y1 = this.optionY + cursorMargin;
         // Clipping to the image's left half shows only the left arrow at optionX.
         g.setClip(x1, y1, this.cursorHalfWidth, this.cursorImage.getHeight());
         g.drawImage(this.cursorImage, x1, y1, 0);
         int x2 = x1 + this.optionWidth;
         // The image is drawn at x2 but clipped to its right half, so the right arrow appears at
         // x2 plus half the width, just past optionWidth.
         g.setClip(x2 + this.cursorHalfWidth, y1, this.cursorHalfWidth, this.cursorImage.getHeight());
         g.drawImage(this.cursorImage, x2, y1, 0);
         g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
         tBowlingMidlet.drawFooter(g, 165, 0);
      }

   }

   /**
    * Builds the entry name and a line made of string 14 followed by that entry's best value;
    * values outside 0..2 leave the text unchanged.
    */
   private void updateText(int option) {
      StringBuffer buffer = new StringBuffer();
      switch (option) {
         case 0:
            this.difficultyText[0] = StringTable.get(20);
            buffer.append(StringTable.get(14));
            buffer.append(": ");
            buffer.append(SaveManager.instance.bestEasy.first);
            buffer.append("\n");
            this.values[0] = buffer.toString();
            break;
         case 1:
            this.difficultyText[0] = StringTable.get(21);
            buffer.append(StringTable.get(14));
            buffer.append(": ");
            buffer.append(SaveManager.instance.bestNormal.first);
            buffer.append("\n");
            this.values[0] = buffer.toString();
            break;
         case 2:
            this.difficultyText[0] = StringTable.get(22);
            buffer.append(StringTable.get(14));
            buffer.append(": ");
            buffer.append(SaveManager.instance.bestHard.first);
            buffer.append("\n");
            this.values[0] = buffer.toString();
      }

   }

   /**
    * Returns 4 for a point on the left arrow, 32 for the right arrow, matching onKey's bits, and 0
    * elsewhere; edges count as inside.
    */
   public final int hitTest(int x, int y) {
      if (x >= this.optionX && x <= this.optionX + this.cursorHalfWidth && y >= this.optionY && y <= this.optionY + this.cursorImage.getHeight()) {
         return 4;
      } else {
         return x >= this.optionX + this.optionWidth + this.cursorHalfWidth && x <= this.optionX + this.optionWidth + 2 * this.cursorHalfWidth && y >= this.optionY && y <= this.optionY + this.cursorImage.getHeight() ? 32 : 0;
      }
   }
}
