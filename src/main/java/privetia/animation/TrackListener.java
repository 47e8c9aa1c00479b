package privetia.animation;

/**
 * time is the value passed to AnimationSequencer.update for that frame.
 */
public interface TrackListener
{
    /**
     * Call back when a track finishes
     */
    void onTrackEnd( int time );

    /**
     * Called when a track repeat count is reached
     */
    void onRepeat( int time );
}
