/*
 * Runs the player's throw as a state machine. State 0 plays an intro until its animation track
 * ends; then come positioning, power meter, aim swing and spin selection, and finally release.
 * onSelect seeds timing and rates from difficulty and enters positioning. After that, isReady
 * advances the bouncing swing and meter values from elapsed time, draw feeds them into scene-node
 * animations and renders, and onKey moves between stages. The select key runs positioning → power
 * (5) → aim (3) → spin (4) → released (6), and onKey returns true only on release. During the
 * power and aim stages the visible lane children are rendered once into a background image instead
 * of every frame.
 */
package bowling;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Image2D;

import privetia.animation.TrackListener;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;
import se.BitmapFontText;

public final class BowlerControl extends BaseScreen implements TrackListener {
   public Bowler bowler;
   public LaneScene scene;
   // 2: positioning, 3: aiming, 4: spin, 5: power meter, 6: released
   private int state;
   /**
    * Time of the current tick and of the previous one; isReady scales swing and meter steps by
    * their difference, so onSelect sets both equal to avoid a large first step.
    */
   long currentTime = 0L;
   long lastTime = 0L;
   private String message = null;
   /**
    * Direction of the power meter's bounce; true while meterValue climbs toward maxMeter.
    */
   private boolean increasing = true;
   /**
    * Direction of the aim swing's bounce between minSwing and maxSwing.
    */
   private boolean swingForward = true;
   /**
    * Aim swing position, used directly as the aim node's animation time; setState(3) resets it to
    * minSwing.
    */
   private int swingValue = 250;
   private int maxMeter = 500;
   private int maxSwing = 1066;
   private int minSwing = 0;
   /**
    * Per-tick rates; onSelect recomputes both from difficulty before each throw.
    */
   private int swingSpeed = 10;
   private int meterSpeed = 0;
   /**
    * Live meter value bouncing between 1 and maxMeter; savedMeter holds the value last drawn,
    * which select stores as the bowler's speed.
    */
   private int meterValue;
   private int savedMeter;
   private static Font messageFont;
   /**
    * While set, draw counts frames in the power stage and shows the meter node after the fifth.
    */
   private boolean flashing = false;
   private int flashCounter = 0;
   private Image2D backgroundImage = null;
   /**
    * Rendering flag of each lane-group child as captureBackground found it; only children recorded
    * true are hidden and later re-enabled, so children already hidden stay hidden.
    */
   private boolean[] visibleFlags = null;
   private int childCount = 0;
   /**
    * True only between a successful captureBackground and the next releaseBackground;
    * drawBackground renders into the image only while it holds.
    */
   private boolean backgroundCaptured = false;

   public BowlerControl(Bowler bowler, LaneScene scene) {
      super(24, false);
      this.bowler = bowler;
      this.scene = scene;
      this.message = null;
   }

   /**
    * Advances one tick and always returns false. Nothing changes while the command bar is active,
    * and lastTime is not updated then, so the first tick afterwards spans the whole paused time.
    */
   public final boolean isReady() {
      if (!this.commandBarActive) {
         this.currentTime = BowlingCanvas.currentTime();
         long tickInterval = this.currentTime - this.lastTime;
         this.lastTime = this.currentTime;
         // State 1 is set by onTrackEnd once the state-0 track ends; promoting it here runs
         // setState(2) from the regular tick.
         if (this.state == 1) {
            this.setState(2);
         }

         if (this.state == 3) {
            // The swing moves by swingSpeed × elapsed / aimBalance and reverses at each bound
            // after clamping to it; e.g. speed 21 over 50 elapsed units adds 1050 / aimBalance.
            // The product is long because tickInterval is long.
            if (this.swingForward) {
               this.swingValue = (int)(this.swingValue + this.swingSpeed * tickInterval / tBowlingMidlet.aimBalance);
               if (this.swingValue > this.maxSwing) {
                  this.swingValue = this.maxSwing;
                  this.swingForward = false;
               }
            } else {
               this.swingValue = (int)(this.swingValue - this.swingSpeed * tickInterval / tBowlingMidlet.aimBalance);
               if (this.swingValue < this.minSwing) {
                  this.swingValue = this.minSwing;
                  this.swingForward = true;
               }
            }
         }

         // The meter bounces the same way, scaled by powerBalance, and never drops below 1.
         if (this.state == 5) {
            if (this.increasing) {
               this.meterValue = (int)(this.meterValue + this.meterSpeed * tickInterval / tBowlingMidlet.powerBalance);
               if (this.meterValue > this.maxMeter) {
                  this.meterValue = this.maxMeter;
                  this.increasing = false;
               }
            } else {
               this.meterValue = (int)(this.meterValue - this.meterSpeed * tickInterval / tBowlingMidlet.powerBalance);
               if (this.meterValue < 1) {
                  this.meterValue = 1;
                  this.increasing = true;
               }
            }
         }
      }

      return false;
   }

   public final void draw(Graphics g) {
      try {
         // With the command bar up the world is rendered as it stands, without advancing any
         // bowler or node animation.
         if (this.commandBarActive) {
            if (LaneScene.world != null && this.scene.graphics3D != null) {
               this.scene.graphics3D.bindTarget(g);
               this.scene.graphics3D.render(LaneScene.world);
               this.scene.graphics3D.releaseTarget();
            }
         } else {
            int animTime;
            // State 0 plays the bowler's animation relative to camera 0's start time and moves
            // that camera along.
            if (this.state == 0) {
               this.bowler.animateFrame((int)(this.currentTime - LaneScene.cameras[0].startTime));
               LaneScene.cameras[0].update(this.currentTime);
            } else if (this.state == 5) {
               // flashCounter counts draw calls, not time; on the fifth frame in the power stage
               // the meter node universal[2] is shown.
               if (this.flashing) {
                  ++this.flashCounter;
               }

               if (this.flashCounter == 5) {
                  this.flashing = false;
                  this.flashCounter = 0;
                  LaneScene.universal[2].setRenderingEnable(true);
               }

               // The value drawn this frame is saved so that select stores exactly the power the
               // player saw.
               this.savedMeter = this.meterValue;
               LaneScene.universal[2].animate(this.savedMeter);
            } else if (this.state == 4) {
               // Spin levels map to animation frames: -2→7, -1→11, 0→15, 1→19, 2→22, lower levels
               // to 0 and higher ones to 30.
               switch (this.bowler.currentState) {
                  case -2:
                     animTime = 7;
                     break;
                  case -1:
                     animTime = 11;
                     break;
                  case 0:
                     animTime = 15;
                     break;
                  case 1:
                     animTime = 19;
                     break;
                  case 2:
                     animTime = 22;
                     break;
                  default:
                     if (this.bowler.currentState < 0) {
                        animTime = 0;
                     } else {
                        animTime = 30;
                     }
               }

               // Frames become milliseconds at 15 per second; e.g. level 1 gives 19 × 1000 / 15 =
               // 1266.
               animTime = animTime * 1000 / 15;
               LaneScene.universal[7].animate(animTime);
               LaneScene.universal[8].animate(animTime);
               float[] q = new float[4];
               // Only the first slot, the angle, is replaced; the axis comes from the active
               // camera's orientation, so node 9 turns −15 degrees per spin level about it, e.g.
               // −30 at level 2.
               Camera foulCam = LaneScene.world.getActiveCamera();
               foulCam.getOrientation(q);
               q[0] = this.bowler.currentState * -15.0F;
               LaneScene.universal[9].setOrientation(q[0], q[1], q[2], q[3]);
            } else if (this.state == 3) {
               LaneScene.universal[1].animate(this.swingValue);
            }

            this.scene.renderScene(g, this.currentTime);
            if (this.message != null && BowlingGameScreen.instance != null) {
               // The message is centred using the bitmap font's width and placed four messageFont
               // line heights above the bottom edge.
               int messageWidth = BitmapFontText.FONT.stringWidth(this.message);
               int x = (ScreenSize.width - messageWidth) / 2;
               int y = ScreenSize.height - messageFont.getHeight() * 4;
               g.setFont(messageFont);
               g.setColor(16777215);
               BitmapFontText.drawString(g, BitmapFontText.FONT, this.message, x, y, 0);
            }
         }

         // Bottom bar, footer and pin map are drawn in both branches; an exception anywhere in
         // draw is discarded and skips the rest of the frame.
         tBowlingMidlet.drawBottomBar(g);
         tBowlingMidlet.drawFooter(g, 0, 139);
         this.scene.drawPinMap(g);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Prepares a new throw and always returns true, even when setup throws. Difficulty 0 gives
    * swing 16+5=21 and meter 10; difficulty 2 gives 38 and 28; a fast stance adds 20 to the swing.
    */
   public final boolean onSelect(int i) {
      System.out.println("tBowlerControl mInitState");
      LaneScene.skipAll = false;

      try {
         this.currentTime = BowlingCanvas.currentTime();
         this.lastTime = this.currentTime;
         this.state = 2;
         this.swingSpeed = 16 + 11 * OptionsScreen2.difficultyIndex;
         this.meterSpeed = 10 + 9 * OptionsScreen2.difficultyIndex;
         this.maxMeter = 500;
         if (this.bowler.fastStance) {
            this.swingSpeed += 20;
         }

         if (OptionsScreen2.difficultyIndex == 0) {
            this.swingSpeed += 5;
         }

         // Positions are reset here because positioning moves these nodes by relative
         // translations.
         LaneScene.cameras[3].target.setTranslation(0.0F, 0.0F, 0.0F);
         LaneScene.universal[6].setTranslation(0.0F, 0.0F, 0.0F);
         LaneScene.universal[2].setTranslation(-0.1F, 21.0F, 0.0F);
         this.setState(2);
         tBowlingMidlet.game.repaintScreen();
         return true;
      } catch (Exception e) {
         return true;
      }
   }

   public final boolean onKey(int keys) {
      boolean done = false;
      // In positioning, bit 4 steps posture down to 0, shifting the bowler and nodes 6 and 2 by
      // +0.05 in x and the camera target by −0.05. In the spin stage it lowers currentState, which
      // can reach −4 because the check runs before the decrement.
      if ((keys & 4) != 0) {
         if (this.state == 2) {
            if (this.bowler.posture > 0) {
               --this.bowler.posture;
               LaneScene.universal[6].translate(0.05F, 0.0F, 0.0F);
               LaneScene.universal[2].translate(0.05F, 0.0F, 0.0F);
               LaneScene.cameras[3].target.translate(-0.05F, 0.0F, 0.0F);
               this.bowler.root.translate(0.05F, 0.0F, 0.0F);
            }
         } else if (this.state == 4 && this.bowler.currentState >= -3) {
            --this.bowler.currentState;
         }
      }

      // Bit 32 mirrors this: posture rises to 17 with the opposite shifts, and spin rises to 4. A
      // full sweep from 0 to 17 moves the bowler 0.85 units.
      if ((keys & 32) != 0) {
         if (this.state == 2) {
            if (this.bowler.posture < 17) {
               ++this.bowler.posture;
               LaneScene.universal[6].translate(-0.05F, 0.0F, 0.0F);
               LaneScene.universal[2].translate(-0.05F, 0.0F, 0.0F);
               LaneScene.cameras[3].target.translate(0.05F, 0.0F, 0.0F);
               this.bowler.root.translate(-0.05F, 0.0F, 0.0F);
            }
         } else if (this.state == 4 && this.bowler.currentState <= 3) {
            ++this.bowler.currentState;
         }
      }

      // Select advances the stage; a Throwable from the scene nodes is swallowed and leaves done
      // false.
      if ((keys & 256) != 0) {
         try {
            switch (this.state) {
               case 2:
                  // Positioning goes straight to the power stage; setState(5) overwrites the state
                  // 3 assigned here.
                  this.state = 3;
                  LaneScene.universal[6].setRenderingEnable(false);
                  done = this.setState(5);
                  break;
               case 3:
                  // The aim node's current x becomes the bowler's x offset, with a fixed y offset
                  // of 6.5.
                  float[] meterPosition = new float[3];
                  LaneScene.universal[1].getTranslation(meterPosition);
                  this.bowler.offsetX = meterPosition[0];
                  this.bowler.offsetY = 6.5F;
                  LaneScene.universal[0].setRenderingEnable(false);
                  LaneScene.universal[1].setRenderingEnable(false);
                  done = this.setState(4);
                  break;
               case 4:
                  // The chosen spin level is stored and every aiming node is hidden before
                  // release, which makes onKey return true.
                  this.bowler.spin = this.bowler.currentState;
                  LaneScene.universal[6].setRenderingEnable(false);
                  LaneScene.universal[1].setRenderingEnable(false);
                  LaneScene.universal[7].setRenderingEnable(false);
                  LaneScene.universal[8].setRenderingEnable(false);
                  LaneScene.universal[9].setRenderingEnable(false);
                  done = this.setState(6);
                  break;
               case 5:
                  LaneScene.universal[2].setRenderingEnable(false);
                  // The power shown on the last frame becomes the bowler's speed, within the
                  // meter's 1 to 500 range.
                  this.bowler.speed = this.savedMeter;
                  done = this.setState(3);
            }
         } catch (Throwable t) {
            ;
         }
      }

      // Bits 8192 and 32768 restart the screen through start with the current time.
      if ((keys & 40960) != 0) {
         this.start(BowlingCanvas.currentTime(), false);
      }

      return done;
   }

   /**
    * Enters a state, clears the message and sets up the nodes, camera and prompt for it. It
    * returns true only for state 6; other states just clear the message.
    */
   private boolean setState(int state) {
      boolean done = false;
      this.message = null;
      this.state = state;
      switch (this.state) {
         case 2:
            LaneScene.universal[6].setRenderingEnable(true);
            LaneScene.universal[0].setRenderingEnable(false);
            LaneScene.universal[1].setRenderingEnable(false);
            this.bowler.play(0, this.scene);
            this.scene.selectCamera(1);
            this.message = StringTable.get(53);
            break;
         case 3:
            LaneScene.universal[6].setRenderingEnable(true);
            this.scene.selectCamera(2);
            // Reuses the lane image captured in the power stage; without a capture this only
            // re-enables the recorded children.
            this.drawBackground();
            // Difficulty 0 narrows the swing to 133..933 out of 0..1066, keeping the aim away from
            // both ends.
            if (OptionsScreen2.difficultyIndex == 0) {
               this.minSwing = 133;
               this.maxSwing = 933;
            } else {
               this.minSwing = 0;
               this.maxSwing = 1066;
            }

            this.swingValue = this.minSwing;
            LaneScene.universal[0].setRenderingEnable(true);
            LaneScene.universal[1].animate(this.swingValue);
            LaneScene.universal[1].setRenderingEnable(true);
            this.message = StringTable.get(55);
            break;
         case 4:
            this.scene.selectCamera(2);
            // The spin stage drops the background image and restores the lane children.
            this.releaseBackground();
            LaneScene.universal[1].setRenderingEnable(true);
            LaneScene.universal[7].setRenderingEnable(true);
            LaneScene.universal[8].setRenderingEnable(true);
            LaneScene.universal[9].setRenderingEnable(true);
            this.message = StringTable.get(56);
            break;
         case 5:
            // The meter restarts at 250, half of maxMeter, and rising.
            this.meterValue = 250;
            this.bowler.play(0, this.scene);
            this.scene.selectCamera(3);
            this.scene.forceCamera(3);
            // Capture must come first: drawBackground renders only once an image exists and
            // backgroundCaptured is set.
            this.captureBackground();
            this.drawBackground();
            this.flashing = true;
            this.flashCounter = 0;
            this.increasing = true;
            this.message = StringTable.get(54);
            break;
         case 6:
            // Release shifts the bowler 0.3 units in x.
            this.bowler.root.translate(0.3F, 0.0F, 0.0F);
            done = true;
      }

      return done;
   }

   /**
    * Marks the end of the intro track, which isReady turns into positioning; other states are left
    * untouched.
    */
   public final void onTrackEnd(int time) {
      if (this.state == 0) {
         this.state = 1;
      }

   }

   public final void onRepeat(int time) {
   }

   // Prepares an off-screen image for the lane and hides the lane group's visible children.
   private void captureBackground() {
      try {
         // Dropping any earlier image and calling System.gc before allocating a full-screen image
         // frees memory for it.
         this.releaseBackground();
         System.gc();
         this.backgroundImage = new Image2D(99, ScreenSize.width, ScreenSize.height);
         this.childCount = LaneScene.laneGroup.getChildCount();
         this.visibleFlags = new boolean[this.childCount];

         // Each child's rendering flag is recorded, then the visible ones are hidden so later
         // frames draw the lane from the background image.
         for(int i = 0; i < this.childCount; ++i) {
            this.visibleFlags[i] = LaneScene.laneGroup.getChild(i).isRenderingEnabled();
            if (this.visibleFlags[i]) {
               LaneScene.laneGroup.getChild(i).setRenderingEnable(false);
            }
         }

         this.backgroundCaptured = true;
      } catch (Throwable t) {
         // On failure, children already hidden are re-enabled and the capture is marked failed, so
         // drawBackground falls back to showing them.
         if (this.visibleFlags != null) {
            for(int i = 0; i < this.childCount; ++i) {
               if (this.visibleFlags[i]) {
                  LaneScene.laneGroup.getChild(i).setRenderingEnable(true);
               }
            }
         }

         this.backgroundCaptured = false;
      }

   }

   /**
    * Clears the world's background image, re-enables the children captureBackground hid and
    * forgets the record; backgroundCaptured ends false even if a step throws.
    */
   private void releaseBackground() {
      try {
         LaneScene.world.getBackground().setImage((Image2D)null);
         this.backgroundImage = null;
         if (this.visibleFlags != null) {
            for(int i = 0; i < this.childCount; ++i) {
               if (this.visibleFlags[i]) {
                  LaneScene.laneGroup.getChild(i).setRenderingEnable(true);
               }
            }
         }

         this.visibleFlags = null;
         this.childCount = 0;
         System.gc();
      } catch (Throwable t) {
         ;
      }

      this.backgroundCaptured = false;
   }

   // Renders the lane once into the background image, then hides those nodes again.
   private void drawBackground() {
      try {
         // The world background is cleared before rendering so the image being filled is not also
         // drawn as the background; the recorded children are shown only for this one render.
         if (this.backgroundImage != null && this.backgroundCaptured) {
            for(int i = 0; i < this.childCount; ++i) {
               if (this.visibleFlags[i]) {
                  LaneScene.laneGroup.getChild(i).setRenderingEnable(true);
               }
            }

            LaneScene.world.getBackground().setImage((Image2D)null);
            this.scene.graphics3D.bindTarget(this.backgroundImage);
            this.scene.graphics3D.render(LaneScene.world);
            this.scene.graphics3D.releaseTarget();
            LaneScene.world.getBackground().setImage(this.backgroundImage);

            for(int i = 0; i < this.childCount; ++i) {
               if (this.visibleFlags[i]) {
                  LaneScene.laneGroup.getChild(i).setRenderingEnable(false);
               }
            }
         } else if (this.visibleFlags != null) {
            for(int i = 0; i < this.childCount; ++i) {
               if (this.visibleFlags[i]) {
                  LaneScene.laneGroup.getChild(i).setRenderingEnable(true);
               }
            }
         }
      } catch (Throwable t) {
         ;
      }

   }

   static {
      // Every instance shares the title font for the message's line-height offset.
      messageFont = GameResources.titleFont;
   }
}
