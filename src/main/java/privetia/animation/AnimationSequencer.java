/*
 * Drives M3G animation controllers from a caller-supplied millisecond clock instead of letting
 * them run freely. addTrack wraps a controller in a Track, which measures the longest keyframe
 * sequence that controller drives anywhere in the given node tree, and returns an index. play,
 * stop, setSpeed, setRepeatCount and rewind take that index and ignore any index out of range.
 * Each update(time) advances every playing track, pins its controller's active interval to that
 * time and sets its sequence position. Passing the repeat count or reaching the duration calls the
 * shared TrackListener's onRepeat or onTrackEnd with the current time.
 */
package privetia.animation;

import java.util.Vector;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;

/**
 * A sequencer of animation sequences that makes it
 * easy to synchronize actions with animations and 
 * to modify their speed as needed.
 *
 * In addition it creates a callback when a track
 * reaches its repeat count and when it finishes.
 */
public final class AnimationSequencer {

    public TrackListener listener;

    public AnimationSequencer(TrackListener l) {
        listener = l;
        tracks = new Vector();
    }

    public final int addTrack(AnimationController c,  Node n) {
        tracks.addElement(new Track(c,n,this));
        return tracks.size()-1;
    }

    public final void play(int track) {
        if(track >= 0 && track < tracks.size())
             ((Track)tracks.elementAt(track)).start();
    }

    public final void setSpeed(int track, float speed) {
        if(track >= 0 && track < tracks.size())
            ((Track)tracks.elementAt(track)).applySpeed(speed);
    }

    public final void stop(int track) {
        if(track >= 0 && track < tracks.size())
            ((Track)tracks.elementAt(track)).halt();
    }

    public final void setRepeatCount(int track,int count) {
        if(track >= 0 && track < tracks.size())
            ((Track)tracks.elementAt(track)).repeatCount = count;
    }

    public final void update(int time) {
        for(int i = 0; i < tracks.size(); i++)
            ((Track)tracks.elementAt(i)).updateTrack(time);
    }

    /**
     * Moves the track to its last frame, duration - 1, without changing whether it is playing.
     */
    public final void rewind(int track) {
        if(track >= 0 && track < tracks.size())
            ((Track)tracks.elementAt(track)).seekToEnd();
    }

    private static final class Track {

        Track( AnimationController c, Node n, AnimationSequencer seq) {
            sequencer = seq;
            repeatCount = 0;
            controller = c;
            lastPosition = 0;
            position = 0;
            duration = 0;
            playing = INACTIVE;
            looping = INACTIVE;
            // Captured once so that start can restore the weight that halt sets to zero.
            baseWeight = controller.getWeight();

            // An active interval of [0, 1) keeps the controller inactive at later world times
            // until updateTrack moves the interval.
            controller.setActiveInterval(0,1);
            computeDuration(n);
        }

        public final void updateTrack(int timeMs) {
            // Handle RepeatCount
            if(playing == ACTIVE) {
                if(position < duration) {
                     // Send Notification of repeatCount
                    if(repeatCount > 0 && position >= repeatCount) {
                        // repeatCount is compared with position in milliseconds, and it is cleared
                        // after firing so onRepeat fires once for each count that is set.
                        getListener(sequencer).onRepeat(timeMs);
                        repeatCount = 0;
                    }
                    // A lastPosition of 0 marks the first frame after start or a loop, so no time
                    // is added then; calls at 100 and 133 leave position at 0 and then 33.
                    float msEllapsed = 0.0f;
                    if(lastPosition != 0)
                        msEllapsed = (timeMs-lastPosition);

                    float speed = controller.getSpeed();
                    // The interval covers only this instant. The position is scaled by speed to
                    // turn track time into sequence time.
                    controller.setActiveInterval(timeMs, timeMs+1);
                    controller.setPosition(position * speed, timeMs);
                    position += msEllapsed;
                    lastPosition = timeMs;
                }
                else {  // Animation Final Frame
                    if(looping == ACTIVE) {
                            position = 0;
                            lastPosition = 0;
                    }
                    else { // Clamp Animation to final frame.
                        playing = INACTIVE;
                        // Holds the controller on frame duration - 1 at this time so the final
                        // pose stays shown.
                        controller.setActiveInterval(timeMs,timeMs+1);
                        controller.setPosition(duration-1, timeMs);
                    }

                    getListener(sequencer).onTrackEnd(timeMs);
                }
            }
        }

        protected final void seekToEnd() {
            position = duration-1;
            controller.setActiveInterval(duration-1, duration);
            controller.setPosition(position,duration-1);
        }

        /**
         * duration was divided by the old speed, so it is multiplied back before dividing by the
         * new one: 1000 at speed 2 becomes 2000, then 4000 at speed 0.5.
         */
        protected final void applySpeed(float speed) {
            float controllerSpeed = controller.getSpeed();
            if(controllerSpeed > 0.0f)
                duration = (int)(duration * controllerSpeed);
            controller.setSpeed(speed,0);
            duration = (int)(duration / speed);
        }

        protected final void computeDuration(Node n) {
            int trackCount = n.getAnimationTrackCount();
            float controllerSpeed = controller.getSpeed(); 
            for(int i = 0; i  < trackCount; i++) {
                AnimationTrack t = n.getAnimationTrack(i);
                if ( t.getController() == controller) {
                    // A 2000 ms sequence at speed 2 counts as 1000, and the longest matching
                    // sequence wins.
                    int animationDuration = (int)(t.getKeyframeSequence().getDuration() / controllerSpeed);
                    if( animationDuration > duration) {
                        duration = animationDuration;
                    }
                }
            }
            if(n instanceof Group) {
                Group g = (Group)n;
                int childCount = g.getChildCount();
                for(int i = 0; i < childCount; i++) {
                    computeDuration(g.getChild(i));
                }
            }
        }

        public final void start() {
            // Calling this on a track that is already playing does nothing; only a stopped or
            // finished track restarts from 0.
            if(playing != ACTIVE) {
                position = 0;
                lastPosition = 0;
                playing = ACTIVE;
                controller.setWeight(baseWeight);
            }
        }


        public final void halt() {
            playing = INACTIVE;
            // Zero weight removes this controller's contribution while keeping its position and
            // speed.
            controller.setWeight(0.0f);
        }

        private AnimationController controller;
        private int position;
        private int lastPosition;
        private int duration;
        protected int repeatCount;
        private final AnimationSequencer sequencer; 

        private int playing;
        private int looping;
        private float baseWeight;
    }

    static final TrackListener getListener(AnimationSequencer sequencer) {
        return sequencer.listener;
    }

    private Vector tracks;
    private static final int ACTIVE = 1,INACTIVE = 0;
}
