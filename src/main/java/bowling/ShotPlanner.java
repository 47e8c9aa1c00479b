/*
 * Sets up a computer-controlled throw when selected. It resets the bowler, picks a random posture
 * with a matching sidestep, a random speed and no spin, then chooses an aim. isReady always
 * reports ready and nothing is drawn.
 */
package bowling;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ShotPlanner extends BaseScreen {
   Bowler bowler;
   boolean[] pinsStanding;
   LaneScene scene;
   boolean randomOnly;
   static Random random = new Random();

   public ShotPlanner(Bowler bowler, boolean randomOnly, boolean[] pinsStanding, LaneScene scene) {
      super(1, false);
      this.bowler = bowler;
      this.pinsStanding = pinsStanding;
      this.scene = scene;
      this.randomOnly = randomOnly;
   }

   public final void draw(Graphics g) {
   }

   public final boolean onSelect(int param) {
      LaneScene.skipAll = false;
      if (this.bowler != null) {
         this.bowler.reset();
         // Masking keeps the value in 0..3 even for negative ints; posture becomes 9 down to 6 and
         // the sidestep 0.25 to 0.4.
         int val = random.nextInt() & 3;
         this.bowler.posture = 9 - val;
         this.bowler.root.translate(0.3F + 0.05F * (val - 1), 0.0F, 0.0F);
         val = random.nextInt();
         // Speed ranges from 195 to 450.
         this.bowler.speed = 450 - (val & 255);
         this.bowler.currentState = 0;
         if (this.randomOnly) {
            // Random aim jitters −31..32 hundredths around −0.1524, divided further by
            // 2×difficulty+1, e.g. up to 0.32 on difficulty 0 and 0.064 on difficulty 2.
            int offsetVal = (random.nextInt() & 63) - 31;
            float rndOffsetX = offsetVal / (100.0F * (2 * OptionsScreen2.difficultyIndex + 1));
            this.bowler.offsetX = -0.1524F + rndOffsetX;
            this.bowler.offsetY = 0.0F;
         } else {
            // aim at the first pin still standing
            for(int p = 0; p < 10; ++p) {
               if (this.pinsStanding[p]) {
                  float targetX = this.scene.pinX(p + 1);
                  float targetY = this.scene.pinY(p + 1);
                  // Jitter of −8..7 hundredths is scaled by 1/(difficulty+1); the scene numbers
                  // pins from 1. If no pin stands, the offsets stay as reset left them.
                  int offsetVal = (random.nextInt() & 15) - 8;
                  float rndOffsetX = offsetVal / (100.0F * (OptionsScreen2.difficultyIndex + 1));
                  this.bowler.offsetX = targetX + rndOffsetX;
                  this.bowler.offsetY = targetY;
                  break;
               }
            }
         }
      }

      return false;
   }

   public final boolean isReady() {
      return true;
   }

   public final boolean onKey(int keys) {
      return false;
   }
}
