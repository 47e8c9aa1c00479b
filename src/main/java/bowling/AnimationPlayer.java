/*
 * Drives M3G animation tracks on one target node through an AnimationSequencer, which reports back
 * to this object as its TrackListener. Controllers are added as stopped tracks. start switches the
 * sequencer to a new track and stamps a start time. update then feeds the time elapsed since that
 * stamp to both the sequencer and the node's animate. Track-end events reach only the listener
 * given to the latest start.
 */
package bowling;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Node;

import privetia.animation.AnimationSequencer;
import privetia.animation.TrackListener;

public final class AnimationPlayer implements TrackListener {
   
   private AnimationSequencer player;
   public int trackId;
   public long startTime;
   public Node target;
   public Camera camera;
   public boolean active;
   TrackListener listener;
   
   public AnimationPlayer(final Camera camera, final Node target) {
      this.player = null;
      this.trackId = 0;
      this.startTime = 0L;
      this.target = null;
      this.camera = null;
      this.active = true;
      this.listener = null;
      this.target = target;
      this.camera = camera;
      this.player = new AnimationSequencer(this);
   }
   
   /**
    * Each controller becomes a new stopped track on the target. Animating at time 0 puts the node
    * in its first pose.
    */
   public final void addController(final AnimationController animationController) {
      final int track = this.player.addTrack(animationController, this.target);
      this.player.stop(track);
      if (this.target != null) {
         this.target.animate(0);
      }
   }
   
   /**
    * The track last started is stopped before the new one plays; trackId starts at 0, so the first
    * call stops track 0.
    */
   public final void start(final int track, final long time, final TrackListener listener) {
      this.player.stop(this.trackId);
      this.player.play(track);
      this.startTime = time;
      this.active = true;
      this.listener = listener;
      this.trackId = track;
   }
   
   /**
    * Measures elapsed time from the given time again, without changing the track.
    */
   public final void resume(final long time) {
      this.active = true;
      this.startTime = time;
   }
   
   /**
    * A time of 0 resets both the sequencer and the node to frame 0, whether or not active is set.
    * Otherwise the offset is cast to int: time 12500 with startTime 12000 animates at 500.
    */
   public final void update(final long time) {
      if (time == 0L) {
         this.player.update(0);
         if (this.target != null) {
            this.target.animate(0);
         }
      }
      else if (this.active) {
         this.player.update((int)(time - this.startTime));
         if (this.target != null) {
            this.target.animate((int)(time - this.startTime));
         }
      }
   }
   
   public final void stop() {
      this.player.rewind(0);
   }
   
   // passes the event on to the current listener once, then forgets it
   public final void onTrackEnd(final int value) {
      if (this.listener != null) {
         this.listener.onTrackEnd(value);
         this.listener = null;
      }
   }
   
   public final void onRepeat(final int value) {
   }
}
