/*
 * Plays short WAV sound effects through the MIDP media API, keeping one Player per entry of
 * soundFiles in static state that every instance shares. Sound stays off until enable or loadAll
 * creates the player array and loads and realizes each file from the application's resources. play
 * then rewinds and starts a player at the stored volume, loading it first if its slot is empty.
 * setVolume clamps the level and reaches the players through the instance the constructor
 * registers, disable stops the last sound and switches playback off, and releasePlayers frees
 * every player so later use must reload them.
 */
package bowling;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
    /**
     * Indexes into soundFiles and players, passed to play, stop and prefetch.
     */
    public static int PINS_SOUND = 0;
    public static int CHEERS_SOUND = 1;
    public static String[] soundFiles =
    { "pins3java.wav","cheersjava.wav" };

    /**
     * Set by the constructor; setVolume reaches the players only through it, so volume changes
     * touch no player before an instance exists.
     */
    public static SoundManager instance;

    //player volume
    private static int volume    = 60;
    public static boolean enabled = false;

    /**
     * One slot per sound file; null until enable or loadAll runs, and null again after
     * releasePlayers.
     */
    private static Player[] players;

    /**
     * Index of the most recent play, -1 before any; disable stops only this one.
     */
    private static int lastPlayed = -1;

    public SoundManager()
    {
            SoundManager.instance = this;

            // Acts only when sound was already switched on: a stored volume of 0 turns it off,
            // otherwise the players are made ready and the volume is reapplied.
            if ( SoundManager.enabled )
            {
                    if ( SoundManager.volume == 0 )
                    {
                            this.disable();
                    }
                    else
                    {
                            this.enable();
                    }

                    SoundManager.setVolume( volume );
            }
    }

    public final void disable()
    {
            if ( SoundManager.enabled )
            {
                    // Players stay loaded; only playback is switched off and the volume drops to
                    // 0, which getVolume then reports.
                    this.stop( SoundManager.lastPlayed );
                    SoundManager.volume = 0;
                    SoundManager.enabled = false;
            }
    }

    public final void loadAll()
    {
            if ( SoundManager.players != null )
            {
                    // already loaded
                    return;
            }

            if ( SoundManager.enabled )
            {
                    // Loading resets the volume to the default of 60.
                    SoundManager.volume = 60;

                    if ( SoundManager.players == null )
                    {
                            SoundManager.players = new Player[ SoundManager.soundFiles.length ];
                    }

                    for ( int i = 0; i < SoundManager.soundFiles.length; i++ )
                    {
                            this.loadPlayer( i );
                    }
            }
    }

    public final void releasePlayers()
    {
            if ( SoundManager.players == null )
            {
                    // already released
                    return;
            }

            for ( int i = 0; i < SoundManager.players.length; i++ )
            {
                    if ( SoundManager.players[i] != null )
                    {
                            try
                            {
                                    // Each step has its own try so that a failure in one still
                                    // lets the others run and the slot is still cleared.
                                    if ( SoundManager.players[i].getState() == Player.STARTED )
                                    {
                                            SoundManager.players[i].stop();
                                    }
                            }
                            catch ( Exception e )
                            {}

                            try
                            {
                                    if ( SoundManager.players[i].getState() == Player.REALIZED )
                                    {
                                            SoundManager.players[i].deallocate();
                                    }
                            }
                            catch ( Exception e )
                            {}

                            try
                            {
                                    SoundManager.players[i].close();
                            }
                            catch ( Exception e )
                            {}

                            SoundManager.players[i] = null;
                            // Requests garbage collection after each player so its memory can be
                            // reclaimed before the next one is handled.
                            System.gc();
                    }
            }

            SoundManager.players = null;
            System.gc();
    }

    public final void enable()
    {
            if ( ! SoundManager.enabled )
            {
                    SoundManager.enabled = true;
                    // Turning sound on resets the volume to 60; players are loaded only if the
                    // array does not exist yet.
                    SoundManager.volume = 60;

                    if ( SoundManager.players != null )
                    {
                            // already loaded
                            return;
                    }

                    SoundManager.players = new Player[ SoundManager.soundFiles.length ];

                    for ( int i = 0; i < SoundManager.soundFiles.length; i++ )
                    {
                            this.loadPlayer( i );
                    }
            }
    }

    public static final int getVolume()
    {
            return SoundManager.volume;
    }

    public static final boolean setVolume( int newVolume )
    {
            // While sound is off or no players are loaded the call is ignored and still reports
            // true.
            if ( ( ! SoundManager.enabled ) || ( SoundManager.players == null ) )
            {
                    return true;
            }

            SoundManager.volume = newVolume;

            // Keeps the stored level within 0..100, e.g. 130 becomes 100 and -5 becomes 0.
            if ( SoundManager.volume > 100 )
            {
                    SoundManager.volume = 100;
            }

            if ( SoundManager.volume < 0 )
            {
                    SoundManager.volume = 0;
            }

            // Each loaded player's VolumeControl is updated through the registered instance.
            if ( SoundManager.instance != null )
            {
                    for ( int i = 0; i < SoundManager.players.length; i++ )
                    {
                            SoundManager.instance.setPlayerVolume( i, newVolume );
                    }
            }

            return true;
    }

    public final boolean loadPlayer( int playerNr )
    {
            // Returns true when sound is off, for an out-of-range index and for an already loaded
            // slot; false only when the resource is missing or loading throws.
            if ( ! SoundManager.enabled )
            {
                    return true;
            }

            try
            {
                    if ( ( playerNr < 0 ) || ( playerNr >= SoundManager.soundFiles.length ) )
                    {
                            return true;
                    }

                    if ( SoundManager.players[playerNr] != null )
                    {
                            return true;
                    }

                    // Looks the file up at the root of the application's resources, so soundFiles
                    // entries are names relative to "/".
                    InputStream is = tBowlingMidlet.instance.getClass().getResourceAsStream( "/" + SoundManager.soundFiles[playerNr] );

                    if ( is != null )
                    {
                            SoundManager.players[playerNr] = Manager.createPlayer( is, "audio/x-wav" );
                            // Realizing here lets play obtain the player's VolumeControl, which
                            // needs at least the REALIZED state.
                            SoundManager.players[playerNr].realize();
                    }
                    else
                    {
                            return false;
                    }
            }
            catch ( Exception exc )
            {
                    exc.printStackTrace();

                    return false;
            }

            return true;
    }

    public final boolean play( int playerNr )
    {
            boolean bResult = true;

            // Returns false when sound is off or the players have not been loaded.
            if ( ( ! SoundManager.enabled ) || ( SoundManager.players == null ) )
            {
                    return false;
            }

            if ( ( playerNr >= 0 ) && ( playerNr < SoundManager.soundFiles.length ) )
            {
                    try
                    {
                            // A slot that is still empty is loaded on demand before playing.
                            if ( SoundManager.players[playerNr] == null )
                            {
                                    this.loadPlayer( playerNr );
                            }

                            if ( SoundManager.players != null )
                            {
                                    if ( SoundManager.players[playerNr] != null )
                                    {
                                            VolumeControl volumeControl = (VolumeControl) SoundManager.players[playerNr].getControl( "VolumeControl" );

                                            // Applies the stored volume and unmutes on every play,
                                            // so changes made while a player was idle take effect.
                                            volumeControl.setLevel( SoundManager.volume );
                                            volumeControl.setMute( false );

                                            // Rewinds so each play starts from the beginning, even
                                            // if the clip has played before.
                                            SoundManager.players[playerNr].setMediaTime( 0 );
                                            SoundManager.players[playerNr].start();
                                    }
                            }

                            // Remembered so that disable knows which sound to stop.
                            SoundManager.lastPlayed = playerNr;
                    }
                    catch ( Exception exc )
                    {
                            // Any media exception makes the call return false instead of
                            // propagating.
                            bResult = false;
                    }
            }
            else
            {
                    bResult = false;
            }

            return bResult;
    }

    public final boolean prefetch( int playerNr )
    {
            boolean bResult = true;

            if ( ! SoundManager.enabled )
            {
                    return false;
            }

            if ( ( playerNr >= 0 ) && ( playerNr < SoundManager.soundFiles.length ) )
            {
                    try
                    {
                            if ( SoundManager.players[playerNr] == null )
                            {
                                    this.loadPlayer( playerNr );
                            }

                            // Prefetching acquires the player's resources ahead of time to shorten
                            // the delay when play starts the clip.
                            SoundManager.players[playerNr].prefetch();
                    }
                    catch ( Exception exc )
                    {
                            bResult = false;
                    }
            }
            else
            {
                    bResult = false;
            }

            return bResult;
    }

    private boolean setPlayerVolume( int playerNr, int volume )
    {
            boolean bResult = true;

            // Skips when sound is off, the index is out of range or the slot holds no player.
            if ( ( ! SoundManager.enabled ) || ( playerNr < 0 ) || ( playerNr >= SoundManager.soundFiles.length ) || ( SoundManager.players[playerNr] == null ) )
            {
                    return false;
            }

            try
            {
                    VolumeControl vc = (VolumeControl) SoundManager.players[playerNr].getControl( "VolumeControl" );

                    vc.setLevel( volume );
            }
            catch ( Exception exc )
            {
                    bResult = false;
            }

            return bResult;
    }

    public final boolean stop( int playerNr )
    {
            boolean bResult = true;

            // Returns false when sound is off, the index is out of range or no player is loaded
            // for it.
            if ( ( ! SoundManager.enabled ) || ( playerNr < 0 ) || ( playerNr >= SoundManager.soundFiles.length ) || ( SoundManager.players == null ) || ( SoundManager.players[playerNr] == null ) )
            {
                    return false;
            }

            try
            {
                    // Stops, rewinds and deallocates, so the next play must reacquire the player's
                    // resources, which start does implicitly.
                    SoundManager.players[playerNr].stop();
                    SoundManager.players[playerNr].setMediaTime( 0 );
                    SoundManager.players[playerNr].deallocate();
            }
            catch ( Exception exc )
            {
                    bResult = false;
            }

            return bResult;
    }
}
