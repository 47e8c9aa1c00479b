/*
 * Runs the start-up sequence as a state machine: a language menu, a sound prompt, a logo with a
 * loading bar, a splash text with picture, notice pages and a rendered 3D world. The host polls
 * isReady. The two prompt states wait for flags that onKey sets, and the timed states count down
 * before calling loadState for the next state. loadState sets the text, image and countdown that
 * draw reads; once asked for a state past the 3D one it refuses, and isReady returns true to end
 * the intro. Mode 1 goes straight to the notice pages, then shows an end picture and quits.
 */
package bowling;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;
import se.BitmapFontText;
import se.GlyphSheet;

public final class IntroScreen extends BaseScreen {

   private static final int STATE_LANGUAGE = 0;
   private static final int STATE_SOUND = 1;
   private static final int STATE_LOGO = 2;
   private static final int STATE_SPLASH = 3;
   private static final int STATE_NOTICES = 4;
   private static final int STATE_3D = 5;
   /**
    * Number of ticks each timed state lasts by default. progressMax is the divisor of the logo
    * loading bar, and it is reset to the logo's own countdown when that state loads.
    */
   public static int frameDelay;
   public static int progressMax;
   
   static {
      IntroScreen.frameDelay = 74;
      IntroScreen.progressMax = IntroScreen.frameDelay;
   }
   
   /**
    * Decremented once per isReady call in the timed states. onSelect always calls loadState, which
    * replaces this starting value before anything is shown.
    */
   private int countdown = 20;
   private Image image = null;
   private String[] lines;
   private String[] secondLines;
   private int mode;
   private int state = 0;
   private int progress = 0;
   /**
    * These flags are static, so once they are set, later instances pass the sound and language
    * states on their first isReady call.
    */
   private static boolean soundAnswered = false;
   private static boolean languageChosen = false;
   protected World world = null;
   protected long startTime = 0L;
   protected Graphics3D graphics3D;
   protected static final GlyphSheet layout = BitmapFontText.FONT;
   /**
    * Parallel arrays: menu row i shows string stringIds[i], and confirming that row loads
    * languageCodes[i].
    */
   protected static final int[] stringIds = {191, 192};
   protected static final String[] languageCodes = {"en", "ru"};
   // screen colour used while no 3D world is shown; each setup step of the 3D splash sets another one
   private static int fallbackColor = 16777215;
   /**
    * Filled on the first language confirmation and reused afterwards.
    */
   static Class midletClass;
   
   public IntroScreen() {
      super(0, false);
   }
   
   /**
    * Answers the two prompt states and always returns false. In the sound state any bit of 0x6100
    * answers, but soundWanted is set only when the 0x4000 bit is absent.
    */
   public final boolean onKey(final int keys) {
      if (this.state == STATE_SOUND && (keys & 0x6100) != 0x0) {
         if ((keys & 0x4000) == 0x0) {
            tBowlingMidlet.soundWanted = true;
         }
         IntroScreen.soundAnswered = true;
         // A SoundManager is created for either answer; it is enabled only when sound is wanted.
         new SoundManager();
         if (tBowlingMidlet.soundWanted) {
            SoundManager.instance.enable();
         }
      }
      if (this.state == STATE_LANGUAGE) {
         if ((keys & 0x2100) != 0x0) {
            // The selected row indexes languageCodes, and the string table for that code is
            // loaded. isReady then sees languageChosen and moves on.
            final String language = IntroScreen.languageCodes[this.view.selected];
            StringTable.load(
               (IntroScreen.midletClass == null) 
                     ? (IntroScreen.midletClass = loadClass("bowling.tBowlingMidlet")) 
                     : IntroScreen.midletClass, language, 195, 
                  "/messages");
            IntroScreen.languageChosen = true;
            tBowlingMidlet.resourcesLoaded = true;
         }
         if ((keys & 0x2) != 0x0) {
            this.view.selectPrevious();
         }
         if ((keys & 0x40) != 0x0) {
            this.view.selectNext();
         }
      }
      return false;
   }
   
   /**
    * Centres the image horizontally, one text cell below top. Draws nothing when no image is
    * loaded.
    */
   private void drawImageBelow(final Graphics graphics, final int top) {
      if (this.image != null) {
         final int y = top + IntroScreen.layout.cellHeight;
         final int x = (ScreenSize.width - this.image.getWidth()) / 2;
         graphics.drawImage(this.image, x, y, 0);
      }
   }
   
   public final void draw(final Graphics graphics) {
      switch (this.state) {
         case STATE_LANGUAGE: {
            this.view.paint(graphics);
            break;
         }
         case STATE_SOUND: {
            graphics.setColor(0);
            graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
            graphics.setColor(-1);
            graphics.setFont(Fonts.defaultFont);
            BitmapFontText.drawString(graphics, BitmapFontText.FONT, this.lines[0], 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
            if (this.state == STATE_SOUND) {
               tBowlingMidlet.drawFooter(graphics, 169, 168);
               break;
            }
            break;
         }
         case STATE_LOGO: {
            graphics.setColor(0);
            graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
            final int left = ScreenSize.width / 6;
            // drawLogo returns the y below the logo, which anchors both the loading text and the
            // bar.
            final int logoBottom = tBowlingMidlet.drawLogo(graphics, -1);
            final int barWidth = ScreenSize.width * 2 / 3;
            graphics.setColor(16777215);
            if (this.lines != null && this.lines[0] != null) {
               HelpScreen.drawLines(graphics, this.lines, IntroScreen.layout, left + 0, logoBottom, 2, -1, Graphics.TOP | Graphics.LEFT);
            }
            // The bar shows only once progress is positive, and it fills as countdown falls. With
            // progressMax 44, countdown 11 and barWidth 160, it is 160*33/44 = 120 pixels wide.
            if (this.progress > 0) {
               graphics.setColor(16711680);
               graphics.drawRect(left - 1, logoBottom + IntroScreen.layout.cellHeight + 2 - 1, barWidth + 1, 6);
               graphics.fillRect(left, logoBottom + IntroScreen.layout.cellHeight + 2, 
                  (int)((float)barWidth * (IntroScreen.progressMax - this.countdown) / IntroScreen.progressMax), 5);
               break;
            }
            break;
         }
         case STATE_SPLASH: {
            graphics.setColor(0);
            graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
            graphics.setColor(16777215);
            // Centres a block of two text cells plus the image height; a missing image counts as
            // zero height.
            final int top = (ScreenSize.height - ((this.image == null ? 0 : this.image.getHeight()) + 2 * IntroScreen.layout.cellHeight)) / 2;
            final int textBottom = HelpScreen.drawLines(graphics, this.lines, IntroScreen.layout, 120, top, 2, -1, Graphics.HCENTER | Graphics.TOP);
            this.drawImageBelow(graphics, textBottom);
            break;
         }
         case STATE_NOTICES: {
            // the shown page advances as the countdown runs down
            int pageCount = 0;
            if (this.image != null) {
               pageCount++;
            }
            pageCount++;
            int page;
            // The page is pageCount minus the whole frameDelays left, clamped to 0..2. With the
            // picture, countdown starts at 222: page 0 runs from 222 down to 148, page 1 from 147
            // to 74, and the picture shows below 74. Without it, countdown starts at 148: page 0
            // runs from 148 down to 74, then page 1.
            if ((page = pageCount - this.countdown / IntroScreen.frameDelay) > 2) {
               page = 2;
            }
            if (page < 0) {
               page = 0;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
            graphics.setColor(16777215);
            if (page == 0) {
               // This call with no Graphics is used only for its return value, which is taken as
               // the text height so the block can be centred vertically.
               final int textHeight = HelpScreen.drawLines(null, this.lines, IntroScreen.layout, 120, 0, 2, -1, Graphics.HCENTER | Graphics.TOP);
               int y = (ScreenSize.height - textHeight) / 2;
               if (pageCount == 0 && this.image != null) {
                  y = 2;
               }
               final int textBottom = HelpScreen.drawLines(graphics, this.lines, IntroScreen.layout, 120, y, 2, -1, Graphics.HCENTER | Graphics.TOP);
               if (pageCount == 0) {
                  this.drawImageBelow(graphics, textBottom);
               }
               break;
            }
            if (page == 1) {
               final int textHeight = HelpScreen.drawLines(null, this.secondLines, IntroScreen.layout, 120, 0, 2, -1, Graphics.HCENTER | Graphics.TOP);
               int y = (ScreenSize.height - textHeight) / 2;
               if (pageCount == 1 && this.image != null) {
                  y = 2;
               }
               HelpScreen.drawLines(graphics, this.secondLines, IntroScreen.layout, 120, y, 2, -1, Graphics.HCENTER | Graphics.TOP);
               break;
            }
            this.drawImageBelow(graphics, ScreenSize.height / 6);
            break;
         }
         case 5: {
            if (this.world != null) {
               // A startTime of 0 means the clock is not set yet, so the first frame starts the
               // animation at 0.
               if (this.startTime == 0L) {
                  this.startTime = BowlingCanvas.currentTime();
               }
               final int elapsed = (int)(BowlingCanvas.currentTime() - this.startTime);
               this.world.animate(elapsed);
               if (this.graphics3D != null) {
                  // releaseTarget runs in finally, so the target is released even when render
                  // throws.
                  try {
                     this.graphics3D.bindTarget(graphics);
                     this.graphics3D.render(this.world);
                  }
                  finally {
                     this.graphics3D.releaseTarget();
                  }
               }
               break;
            }
            // With no world, the screen is filled with the colour set by the last 3D setup step
            // that ran.
            graphics.setColor(IntroScreen.fallbackColor);
            graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
            break;
         }
         case 99: {
            break;
         }
      }
   }
   
   /**
    * Drops the lane scene's world and lane before the intro starts, and always returns true. Mode
    * 1 loads the notice pages with progress 0, then sets progress to 2.
    */
   public final boolean onSelect(final int mode) {
      this.mode = mode;
      LaneScene.unloadSharedNodes();
      LaneScene.world = null;
      LaneScene.lane = null;
      this.startTime = 0L;
      if (mode == 1) {
         IntroScreen.frameDelay = 74;
         this.progress = 0;
         this.loadState(STATE_NOTICES);
         this.progress = 2;
      }
      else {
         this.loadState(STATE_LANGUAGE);
      }
      return true;
   }
   
   public final boolean isReady() {
      if (this.state == STATE_SOUND) {
         // A false from loadState means there is no next state, so the intro ends by returning
         // true.
         if (soundAnswered && !this.loadState(this.state + 1)) {
            return true;
         }
      }
      else if (this.state == STATE_LANGUAGE) {
         if (IntroScreen.languageChosen) {
            if (!this.loadState(this.state + 1)) {
               return true;
            }
            // The language menu is dropped once the sound state has loaded.
            this.view = null;
         }
      }
      else if (--this.countdown <= 0) {
         if (this.mode != 1) {
            if (!this.loadState(this.state + 1)) {
               return true;
            }
            return false;
         }
         // In mode 1 the end picture gets state 99, which lasts 2*frameDelay ticks (148). When
         // that runs out, or the picture cannot be loaded, the midlet quits.
         if (this.state != 99) {
            try {
               this.image = Image.createImage("/endscreen.png");
            }
            catch (IOException ex) {
               this.image = null;
            }
            if (this.image != null) {
               this.state = 99;
               this.countdown = IntroScreen.frameDelay * 2;
               return false;
            }
         }
         else {
            this.image = null;
         }
         if (this.image == null) {
            tBowlingMidlet.quit();
         }
      }
      return false;
   }
   
   /**
    * The loading text is set only in the logo state, so that it appears together with the bar.
    */
   public final void setProgress(final int progress) {
      if (this.state == STATE_LOGO) {
         this.lines = new String[1];
         this.lines[0] = StringTable.get(45);
      }
      this.progress = progress;
   }
   
   /**
    * Sets up a state's content and countdown and makes it current. Clearing image and lines first
    * keeps the previous state's content out of draw. Returns false, without changing state, for
    * states past STATE_3D, or when loading threw and left no lines, no image and no language menu.
    * Content loaded before an exception is kept: a splash whose picture fails still shows its
    * text.
    */
   private boolean loadState(final int state) {
      this.countdown = IntroScreen.frameDelay;
      if (state <= STATE_3D) {
         this.image = null;
         this.lines = null;
         try {
            switch (state) {
               case STATE_LANGUAGE: {
                  (this.lines = new String[1])[0] = StringTable.get(190);
                  final String[] names = new String[IntroScreen.stringIds.length];
                  for (int i = 0; i < IntroScreen.stringIds.length; ++i) {
                     names[i] = StringTable.get(IntroScreen.stringIds[i]);
                  }
                  this.view = new PinMenu(false, false, false, 2, 0, names, 0, 136);
                  break;
               }
               case STATE_SOUND: {
                  (this.lines = new String[1])[0] = StringTable.get(184);
                  break;
               }
               case STATE_LOGO: {
                  // The logo lasts 44 ticks, and the bar is measured against the same number.
                  this.countdown = 44;
                  IntroScreen.progressMax = this.countdown;
                  tBowlingMidlet.loadLogo();
                  if (this.progress > 0) {
                     (this.lines = new String[1])[0] = StringTable.get(45);
                     break;
                  }
                  break;
               }
               case STATE_SPLASH: {
                  (this.lines = new String[1])[0] = StringTable.get(141);
                  this.image = Image.createImage("/Vir2.png");
                  break;
               }
               case STATE_NOTICES: {
                  this.lines = HelpScreen.stringRange(144, 147);
                  this.secondLines = HelpScreen.stringRange(148, 149);
                  // Notices last one frameDelay per page: 148 ticks without the picture and 222
                  // with it.
                  this.countdown += IntroScreen.frameDelay;
                  if ((this.image = Image.createImage("/esrb.png")) != null) {
                     this.countdown += IntroScreen.frameDelay;
                     break;
                  }
                  break;
               }
               // Any failure in the 3D setup is caught here and leaves world null. The state still
               // loads, and draw falls back to a colour fill.
               case STATE_3D: {
                  this.graphics3D = Graphics3D.getInstance();
                  try {
                     IntroScreen.fallbackColor = 16711680;
                     final Object3D[] load = Loader.load("/swerve_splash_siemens.m3g");
                     IntroScreen.fallbackColor = 16776960;
                     this.world = (World)load[0];
                     IntroScreen.fallbackColor = 16711935;
                     if (this.world != null) {
                        IntroScreen.fallbackColor = 16744703;
                        final Camera activeCamera;
                        if ((activeCamera = this.world.getActiveCamera()) != null) {
                           IntroScreen.fallbackColor = 33023;
                           final float[] projection = new float[4];
                           IntroScreen.fallbackColor = 65535;
                           activeCamera.getProjection(projection);
                           IntroScreen.fallbackColor = 65280;
                           // Only the aspect ratio is replaced, by screen width over height (240
                           // by 320 gives 0.75). The field of view and clip planes read from the
                           // camera are kept.
                           projection[1] = (float)ScreenSize.width / ScreenSize.height;
                           IntroScreen.fallbackColor = 8388736;
                           activeCamera.setPerspective(projection[0], projection[1], projection[2], projection[3]);
                           IntroScreen.fallbackColor = 8421504;
                        }
                     }
                  }
                  catch (Exception ex2) {
                     this.world = null;
                  }
                  // The 3D state lasts 35 ticks, and its animation is timed from here.
                  this.startTime = BowlingCanvas.currentTime();
                  this.countdown = 35;
                  break;
               }
            }
         }
         catch (Exception ex) {
            if ((state != STATE_LANGUAGE || this.view == null) && this.image == null && this.lines == null) {
               System.out.println("initialization failure");
               return false;
            }
         }
         this.state = state;
         return true;
      }
      return false;
   }
   
   /**
    * Turns a missing class into NoClassDefFoundError, so callers need no checked-exception
    * handling.
    */
   static final Class loadClass(final String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }
}
