package privetia.animation;

public interface TrackListener
{
    /**
     * Call back when a track finishes
     */
    void handleKey( int time );

    /**
     * Called when a track repeat count is reached
     */
    void onRepeat( int time );
}
