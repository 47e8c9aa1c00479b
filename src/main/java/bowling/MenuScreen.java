/*
 * Shows a two-entry menu through a PinMenu view and turns key bits into selection moves or screen
 * changes. onKey sets inputLocked when an entry is confirmed or the exit keys are pressed. While
 * it is locked, draw copies the menu's painting result into animDone. isReady reports that flag,
 * and on the exit path it first asks the command bar to restart the game. onSelect clears the lock
 * and the flag when the screen is selected again.
 */
package bowling;

import javax.microedition.lcdui.Graphics;

import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;
import se.BitmapFontText;

public final class MenuScreen extends BaseScreen
{
    protected boolean animDone;
    private String[] options;
    
    public MenuScreen()
    {
        super( 12, false );
        
        this.options    = new String[2];
        this.options[0] = StringTable.get( 14 );
        this.options[1] = StringTable.get( 15 );
        
        // The order of options must match the switch in onKey: index 0 builds a new game, and
        // index 1 opens the save slots.
        this.view = new PinMenu( true, true, false, 1, 2, this.options, 165, 136 );
    }

    private boolean    exiting     = false;

    private boolean showTitle = false;

    public final boolean onKey( int keys )
    {
        // Only the first matching test runs on each call, so keys = 0x42 runs selectPrevious
        // alone.
        if ( ( keys & 2 ) != 0 )
        {
            this.view.selectPrevious();
        }
        else if ( ( keys & 0x40 ) != 0 )
        {
            this.view.selectNext();
        }
        else if ( ( keys & 0x2100 ) != 0 )
        {
            OptionsScreen2 nextSc = null;
            // Setting the lock here makes draw start recording whether the menu has finished
            // painting.
            this.inputLocked = true;
            int selected = this.view.selected;

            switch ( selected )
            {
                case 0:
                    Bowler player1 = new Bowler();
                    Bowler player2 = new Bowler();
                    player2.mode = 0;

                    try
                    {
                        // If any of these constructors throws, the exception is swallowed and
                        // nextSc stays null.
                        nextSc = new OptionsScreen2( player1, player2, 0, 21, new BowlingGameScreen( player1, player2, null ) );
                    }
                    catch ( Exception e )
                    {
                        nextSc = null;
                    }
                    break;

                case 1:
                    tBowlingMidlet.game.pushScreen( 13, 
                                   new SaveSlotScreen( this ) );
                    break;

            }
            // every entry except the save slot one continues to the options screen
            if ( selected != 1 )
            {
                tBowlingMidlet.game.pushScreen( 14, nextSc );
            }
        }
        else if ( ( keys & 0xc000 ) != 0 )
        {
            // draw shows the caption while showTitle is set. isReady waits for animDone before it
            // restarts.
            this.showTitle = true;
            this.inputLocked = true;
            this.exiting = true;
        }

        return false;
    }

    public final boolean onSelect( int flags )
    {
        this.inputLocked = false;
        this.animDone = false;

        return true;
    }

    public final boolean isReady()
    {
        if ( this.exiting && this.animDone )
        {
            this.commandBar.restartGame();
            return true;
        }

        return this.animDone;
    }

    public final void draw( Graphics gc )
    { 
        boolean done = ((PinMenu)this.view).paintWithOptions(gc, false, !this.inputLocked );

        // Before a lock, animDone keeps the false value that onSelect set, so isReady returns
        // false.
        if ( this.inputLocked )
        {
                this.animDone = done;
        }

        if ( this.showTitle )
        {
            // The caption starts at the menu margin, halfway down the screen; a height of 320
            // gives y = 160.
            int x = this.view.margin;
            int y = ScreenSize.height / 2;

            gc.setColor( 0xffffff );
            gc.setFont( GameResources.bodyFont );
            BitmapFontText.drawString( gc, BitmapFontText.FONT, StringTable.get( 45 ), x, y, Graphics.TOP | Graphics.LEFT );
        }
    }
}
