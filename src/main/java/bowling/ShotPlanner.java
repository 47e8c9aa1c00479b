package bowling;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ShotPlanner extends BaseScreen {
   Bowler frame;
   boolean[] pinsStanding;
   LaneScene scene;
   boolean randomOnly;
   static Random random = new Random();

   public ShotPlanner(Bowler frame, boolean randomOnly, boolean[] pinsStanding, LaneScene scene) {
      super(1, false);
      this.frame = frame;
      this.pinsStanding = pinsStanding;
      this.scene = scene;
      this.randomOnly = randomOnly;
   }

   public final void draw(Graphics g) {
   }

   public final boolean onSelect(int param) {
      LaneScene.skipAll = false;
      if (this.frame != null) {
         this.frame.reset();
         int val = random.nextInt() & 3;
         this.frame.posture = 9 - val;
         this.frame.root.translate(0.3F + 0.05F * (float)(val - 1), 0.0F, 0.0F);
         val = random.nextInt();
         this.frame.speed = 450 - (val & 255);
         this.frame.currentState = 0;
         if (this.randomOnly) {
            int offsetVal = (random.nextInt() & 63) - 31;
            float rndOffsetX = (float)offsetVal / (100.0F * (float)(2 * OptionsScreen2.difficultyIndex + 1));
            this.frame.offsetX = -0.1524F + rndOffsetX;
            this.frame.offsetY = 0.0F;
         } else {
            // aim at the first pin still standing
            for(int p = 0; p < 10; ++p) {
               if (this.pinsStanding[p]) {
                  float targetX = this.scene.pinX(p + 1);
                  float targetY = this.scene.pinY(p + 1);
                  int offsetVal = (random.nextInt() & 15) - 8;
                  float rndOffsetX = (float)offsetVal / (100.0F * (float)(OptionsScreen2.difficultyIndex + 1));
                  this.frame.offsetX = targetX + rndOffsetX;
                  this.frame.offsetY = targetY;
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
      boolean done = false;
      return done;
   }
}
