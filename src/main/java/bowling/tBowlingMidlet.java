package bowling;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.midlet.MIDlet;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;
import se.BitmapFontText;

public class tBowlingMidlet extends MIDlet implements GameResources  {
    
    /** Singleton instance of the game midlet. */
    public static tBowlingMidlet instance;

    /** The game canvas. */
    public static BowlingCanvas game;
    
    /** The game language. */
    private static String locale;
    
    /** Logo image drawn by drawLogo. */
    private static Image logoImage;
    
    /**
     * Overridden by the PowerBalance and AimBalance app properties. If either is missing or
     * non-numeric, both go back to 30.
     */
    public static int powerBalance = 30;
    public static int aimBalance = 30;
    
    /** Circle screen image. */
    public static Image circleScreenImage;
    
    /** Logo for bottom of screen. */
    public static Image smallLogo;
    /** Height of the bottom status bar. */
    public static int barHeight = 15;
    
    private static float [] projection;
    public static boolean resourcesLoaded = false;
    public static boolean soundWanted = false;
    
    public tBowlingMidlet() {
        super();
        instance = this;
    }

    // Shows the intro screen while loading assets, then opens the main menu.
    private void loadAssets() {
        IntroScreen intro = new IntroScreen();
        // Pushed onto the empty stack, so the intro is selected immediately.
        game.pushScreen(0, intro);
        intro.setProgress(1);
        
        Bowler.loadAll();
        LaneScene.loadAimAssets();
        
        BowlingGameScreen.instance = null;
        NullScreen.instance = null;
        
        try {
            circleScreenImage = Image.createImage("/circle_screen.png");
            smallLogo =         Image.createImage("/smalllogo.png");
        } catch(Exception e) {
        }
        
        intro.setProgress(5);
        
        new SaveManager();
        
        // Spins until resourcesLoaded is set elsewhere. The menu is appended behind the intro and
        // becomes top only when the intro is popped.
        while(!resourcesLoaded)
            Thread.yield();
        
        game.pushScreen(2, new MainMenu2(2));
    }

    public final void startApp() {
        // startApp also runs after every pause; only the first call builds the canvas, later calls
        // resume it.
        if (game == null) {
            try {
                powerBalance = Integer.parseInt(this.getAppProperty("PowerBalance"));
                aimBalance = Integer.parseInt(this.getAppProperty("AimBalance"));
            } catch(Exception e) {
                powerBalance = 30;
                aimBalance = 30;
            }
            
            Display display = Display.getDisplay(this);
            game = new BowlingCanvas(display, 67);

            // Select language from JAD or default to English.
            locale = instance.getAppProperty("Locale");
            if (locale == null)
                locale = instance.getAppProperty("Force-Locale");
            if (locale == null)
                locale = System.getProperty("microedition.locale");
            if (locale == null)
                locale = "en";
                
            // Load the strings table.
            if (StringTable.load(bowlingClass == null ? (bowlingClass = loadClass("bowling.tBowlingMidlet")) : bowlingClass, locale, 195, "/messages"))
                loadAssets();
            else    // Something went wrong.
                quit();
        } else {
            game.resumeGame();
        }
    }

    public final void pauseApp() {
        Bowler.defaultLabel = "YYY";
        if(game != null) {
            game.pauseGame();
            return;
        }
        Bowler.defaultLabel = "YYYYYY";
    }
    
    public static final void returnToTitle() {
        // The game is saved before the stack is cleared.
        SaveManager.instance.save();
        game.clearStack();
        game.pushScreen(1, new IntroScreen());
    }
    
    
    public static final void loadLogo() {
        if (logoImage == null) {
            String path = "/xtreme logo.png";
            try {
                logoImage = Image.createImage(path);
            } catch (Exception e) {
            }
        }
    }
    
    public static final int drawLogo(Graphics g, int y) {
        int y2 = y;
        if (logoImage == null)
            loadLogo();
        
        if (logoImage != null) {
            // A negative y centres the logo vertically.
            if (y < 0 && logoImage != null) {
                y2 = (ScreenSize.height - logoImage.getHeight()) / 2;
            }
            
            // Draw the logo image.
            int x = (ScreenSize.width - logoImage.getWidth()) / 2;
            g.drawImage(logoImage, x, y2, 0);
            y2 += logoImage.getHeight();
	}
        
        return y2;
    }
    
    /**
     * Gets the position below the logo.
     *
     * @param y the original y position (top)
     * @return the new y position (bottom) ready for text
     */
    public static final int logoBottom(int y) {
        int y2 = y;
        // Does not load the logo; before drawLogo has run, y is returned unchanged.
        if (logoImage != null)
            y2 += logoImage.getHeight();
	return y2;
    }
    
    
    public final void destroyApp(boolean unconditional) {
        if (game != null) {
            game.stop();
        }
    }

    public static final void quit() {
        // destroyApp stops the canvas thread before the MIDlet reports itself destroyed.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
    
    /**
     * Draw the bottom region of the game screen: a black status bar and the small logo.
     *
     * @param g the graphics context
     */
    public static final void drawBottomBar(Graphics g) {
        // Bottom status bar
        g.setColor(0xFF000000);
        g.fillRect(0, ScreenSize.height - barHeight, ScreenSize.width, barHeight);
        
        // SmallLogo
        int y = ScreenSize.height - smallLogo.getHeight();
        g.drawImage(smallLogo, ScreenSize.width, y, Graphics.TOP | Graphics.RIGHT);
    }
    
    static Class bowlingClass;
    static final Class loadClass(String name) {
        try { return Class.forName(name); } catch(ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    
    /**
     * Set up the camera for full-screen 3D views.
     */
    public static final void setupCamera(Camera camera) {
        if (projection == null)
            projection = new float[4];
        if (camera != null) {
            camera.getProjection(projection);
            // Only the aspect ratio is replaced; the field of view and clip planes are kept from
            // the camera.
            projection[1] = (float)ScreenSize.width / ScreenSize.height; // Aspect ratio
            camera.setPerspective(projection[0], projection[1], projection[2], projection[3]);
        }
    }
    
    /**
     * Draw the footer line of the screen.
     * @param g The graphics context.
     * @param rskTextId the text ID for the right softkey text, or zero.
     * @param lskTextId the text ID for the left softkey text, or zero.
     */
    public static final void drawFooter(Graphics g, int rskTextId, int lskTextId) {
        int x, y;
	g.setFont(GameResources.labelFont);
	g.setColor(0xFFFFFF);
        // Footer text sits 12 px above the bottom, the same strip the canvas treats as soft-key
        // taps.
        y = ScreenSize.height - 12;
        if (lskTextId > 0) {
            String str = StringTable.get(lskTextId);
            x = 0 + 2;
            BitmapFontText.drawString(g, BitmapFontText.FONT, str, x, y, Graphics.TOP | Graphics.LEFT);
        }
        if (rskTextId > 0) {
            String str = StringTable.get(rskTextId);
            // The anchor is LEFT, so the right label's width is subtracted to right-align it with
            // a 2 px margin.
            x = ScreenSize.width - BitmapFontText.FONT.stringWidth(str) - 2;
            BitmapFontText.drawString(g, BitmapFontText.FONT, str, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
