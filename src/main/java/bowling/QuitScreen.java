/*
 * Asks the player to confirm and draws two soft-key labels over a black background. The confirm
 * code 0x2000 either returns to the title or, for action 1, shows a busy message, frees the game
 * screens and their models, clears the canvas stack and pushes a fresh main menu. The back code
 * 0x4000 pushes the stored screen again unless its dialogActive is set.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;
import se.BitmapFontText;

/**
 * Confirmation screen; the soft keys confirm the action or go back.
 */
public final class QuitScreen extends BaseScreen
{
    /**
     * Screen pushed again when the player goes back.
     */
    private BaseScreen nextScreen;
   /** 0 = return to title, 1 = reload the main menu. */
    private int action;
    private boolean busy;
    
    
    public QuitScreen(BaseScreen screen, int _action) {
        super(10, false);
        busy = false;
        nextScreen = screen;
        action = _action;
        // The menu has no items, and onSelect clears them again, so painting it only fills the
        // screen black.
        view = new Menu(null, 3, BitmapFontText.FONT, false);
    }

    public final void draw(Graphics g) {
        view.paint(g);

        final int x = ScreenSize.width/2;
        final int y = ScreenSize.height/2;
        g.setColor(0xFFFFFF);
        g.setFont(GameResources.bodyFont);
        BitmapFontText.drawString(g, BitmapFontText.FONT, StringTable.get(132), x, y, Graphics.HCENTER | Graphics.BOTTOM);
        tBowlingMidlet.drawFooter(g, 169, 168);
        // busy hides the prompt behind a message while the reload in onKey runs.
        if(busy){
            g.setColor(0x000000);
            g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
            g.setColor(0xFFFFFF);
            BitmapFontText.drawString(g, BitmapFontText.FONT, StringTable.get(45), ScreenSize.width/2, (ScreenSize.height/2) - 4, Graphics.HCENTER | Graphics.TOP);
        }
        
    }

    public final boolean onSelect(int param) {
        view.setItems(null, true);
        return true;
    }

    public final boolean onKey(int key) {
        boolean flag = false;

        if ((key & 0x2000) != 0) {
            if (action == 0) {
                tBowlingMidlet.returnToTitle();

            } else if (action == 1) {
                busy = true;
                // The busy message is drawn at once, and the 300 ms sleep keeps it visible before
                // the stack is torn down.
                tBowlingMidlet.game.repaintScreen();               
                try{
                    Thread.sleep(300);
                }catch(InterruptedException ie){
                    
                }
                if (NullScreen.instance != null) NullScreen.instance = null;
                if (BowlingGameScreen.instance != null) {
                     BowlingGameScreen.instance.releaseModels();
                      BowlingGameScreen.instance = null;                    
                }

                // clearStack leaves the loop paused, and pushing onto the now empty stack offers
                // MainMenu2 at once.
                tBowlingMidlet.game.clearStack();
                tBowlingMidlet.game.sleep();
                busy=false;
                System.gc();
                tBowlingMidlet.game.pushScreen(4, new MainMenu2(4));
            
            }
            
        }

        if ((key & 0x4000) != 0) {
            // as an overlay, closing it returns to the screen beneath
            if (!nextScreen.dialogActive) tBowlingMidlet.game.pushScreen(4, nextScreen);
            flag = true;
        }
        return flag;
    }
}
