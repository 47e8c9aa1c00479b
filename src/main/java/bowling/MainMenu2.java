/*
 * Shows a six-entry main menu over an animated 3D scene. In mode 2 a bowler model plays an intro
 * first; other modes start with the intro already done. During the intro only a lone select key is
 * taken, which ends the track and rewinds the animations. Once the menu is active, choosing an
 * entry frees the shared lane world and pushes the matching screen, and phase 2 then blocks
 * further menu input.
 */
package bowling;

import javax.microedition.lcdui.Graphics;

import privetia.animation.AnimationSequencer;
import privetia.stringtable.StringTable;
import se.BitmapFontText;

public final class MainMenu2 extends AnimatedScene {
   public MainMenu2(int mode) {
      super(mode);
      this.animations = new AnimationSequencer(this);
      this.loadWorld();
      if (mode == 2) {
         this.bowler = new Bowler();
         this.bowler.selectModel(1);
         this.bowler.attachTo(this.world);
         this.bowler.root.setTranslation(0.0F, -0.2F, 0.0F);
         this.bowler.play(0, null);
      } else {
         this.introDone = true;
      }

      try {
         tBowlingMidlet.loadLogo();
      } catch (Exception e) {
         ;
      }

      // The last label always quits, wherever it sits; entries 0 to 4 map to the screens pushed in
      // onKey.
      this.labels = new String[6];
      this.labels[0] = StringTable.get(4);
      this.labels[1] = StringTable.get(5);
      this.labels[2] = StringTable.get(10);
      this.labels[3] = StringTable.get(6);
      this.labels[4] = StringTable.get(164);
      this.labels[this.labels.length - 1] = StringTable.get(138);
      this.view = new Menu(this.labels, 2, BitmapFontText.FONT, true);
   }

   public final boolean onKey(int keys) {
      // Menu keys are handled once the intro is done or the phase has moved past 0; a zero key set
      // reaches this branch but matches no action.
      if (this.phase != 0 || this.introDone || keys == 0) {
         if (this.phase < 2) {
            boolean execute = false;
            if ((keys & 2) != 0) {
               this.view.selectPrevious();
            } else if ((keys & 64) != 0) {
               this.view.selectNext();
            } else if ((keys & 8448) != 0) {
               execute = true;
            }

            if (execute) {
               // Input is locked and the shared lane nodes are dropped before any new screen is
               // built, freeing memory for it.
               this.inputLocked = true;
               LaneScene.unloadSharedNodes();
               LaneScene.world = null;
               LaneScene.lane = null;
               System.gc();
               int selected = this.view.selected;
               // the last entry quits
               if (selected == this.view.itemCount() - 1) {
                  tBowlingMidlet.game.pushScreen(10, new QuitScreen(this, 0));
                  return true;
               }

               if (selected == 0) {
                  tBowlingMidlet.game.pushScreen(12, new MenuScreen());
               } else if (selected == 1) {
                  tBowlingMidlet.game.pushScreen(5, new OptionsScreen(this, this.world, this.animations));
               } else if (selected == 2) {
                  tBowlingMidlet.game.pushScreen(5, new SettingsScreen(this));
               } else if (selected == 3) {
                  tBowlingMidlet.game.pushScreen(5, new SoundOptionsMenu(this, this.world, this.animations));
               } else if (selected == 4) {
                  tBowlingMidlet.game.pushScreen(7, new HelpScreen(this, 7, 158, 158, true, 164));
               }

               // Phase 2 puts later keys outside the phase < 2 check; quitting returns before this
               // and keeps the phase.
               this.startTime = BowlingCanvas.currentTime();
               this.setPhase(2);
            }
         }
      } else if (keys == 256 || keys == 8192) {
         this.onTrackEnd(0);
         this.animations.rewind(0);
      }

      return false;
   }

   public final void draw(Graphics g) {
      super.draw(g);
      if (this.introDone) {
         // The footer id differs between the intro and the menu.
         tBowlingMidlet.drawFooter(g, 0, 136);
      } else {
         tBowlingMidlet.drawFooter(g, 0, 189);
      }

   }

   public final boolean onSelect(int param) {
      LaneScene.unloadSharedNodes();
      LaneScene.world = null;
      LaneScene.lane = null;
      // Mode 2 replays the intro with the bowler; any other mode drops the bowler and starts at
      // phase 1.
      if (param == 2) {
         this.startPhase(0);
         return true;
      } else {
         this.bowler = null;
         this.startPhase(1);
         return true;
      }
   }
}
