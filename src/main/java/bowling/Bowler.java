/*
 * Keeps one player's frame scores and drives that player's 3D model and animation. loadAll fills
 * static per-profile arrays (profiles 1 to 4) with models loaded from .m3g resources and with
 * animation sequencers bound to them. selectModel must then point an instance at one profile
 * before anything touches root. play starts an animation state, and the sequencer's callbacks come
 * back through onTrackEnd and onRepeat to the listener given to play.
 */
package bowling;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;
import privetia.animation.AnimationSequencer;
import privetia.animation.TrackListener;
import privetia.stringtable.StringTable;

public final class Bowler implements TrackListener {
	/**
	 * Raised after each successful load; reloading a profile that already has a model lowers it
	 * first, so each profile counts once.
	 */
	public static int loadedCount = 0;
	
	public Node root;
	/**
	 * Frames 0 to 9 plus entry 10, which holds the tenth frame's bonus throws.
	 */
	public ScoreSet[] frames;
	public Node ballNode;
	public int type = 1;
	public boolean fastStance = true;
	public int mode = 2;
	public int posture = 8;
	
	public float offsetX = 0;
	public float offsetY = 0;
	public int speed = 250;
	public int spin = 0;
	public int currentState = 0;
	public static String defaultLabel = "0";
	TrackListener listener = null;
	
	private AnimationSequencer animator = null;
	
	private static Node[] models = null;
	private static boolean[] hasSkeleton = null;
	private static AnimationSequencer[] animators = null;
	
	public Bowler(){
		frames = new ScoreSet[11];
		
		for(int i = 0; i < frames.length; i++){
			frames[i] = new ScoreSet();
		}
	}
	
	/**
	 * Needs a loaded profile, or root is null and find throws. The old sequencer's listener is
	 * cleared so that sequencer stops calling back into this bowler.
	 */
	public final void selectModel(int profile){
		if(animator != null)
			animator.listener = null;
		
		this.type = profile;
		this.fastStance = hasSkeleton[profile];
		root = models[profile];
		ballNode = (Node)root.find(391239640);
		animator = animators[profile];
		animator.listener = this;
	}
	
	public final String getName() {
		// Profile 1 reads string entry 29 and profile 4 reads entry 32.
		return StringTable.get(29 + (type - 1));
	}
	
	public final void reset(){
		posture = 8;
		root.setTranslation(0.1f,0,0);
		speed = 250;
		spin = 0;
	}
	
	public final void setAnimationSpeed(int state, float mod){
		animator.setSpeed(state,mod);
	}
	
	public final void play(int state, TrackListener listener){
		ballNode.setRenderingEnable((state <= 1));
		if ( root != null ) {
			try {
				root.setRenderingEnable(true);//turns on the bowler model
			} catch (Exception e) {}
		}
		
		if ((frames[0].firstScore != -3) && (state != 3) && (state != 3) && ((state == 2) || (state == 2))) {
			SoundManager.instance.play(SoundManager.CHEERS_SOUND);
		}
		
		// The previous state is stopped before the new one starts, so it does not keep playing
		// alongside it.
		animator.stop(currentState);
		
			animator.play(state);
			
			//  Make the animation only loop for a length of time
			if ( state <= 1 ) {
				// Loop lengths depend on fastStance and state. For example, fastStance with state
				// 0 gives 24 * 1000 / 15 = 1600, which is passed to setRepeatCount.
				int time = 30;
				
				if ( fastStance ) {
					if ( state == 0 ) {
						time = 24;
					} else if ( state == 1 ) {
						time = 22;
					}
				} else {
					if ( state == 0 ) {
						time = 20;
					} else if ( state == 1 ) {
						time = 25;
					}
				}
				
				time = time * 1000 / 15;
				animator.setRepeatCount(state,time);
			}
			
			currentState = state;
			this.listener = listener;
			// Updating at time 0 poses the model in the new state's first frame before the next
			// draw.
			animator.update(0);
			root.animate(0);
	}
	
	public final int animateFrame(int milis) {
		animator.update(milis);
		return root.animate(milis);
	}
	
	public final void hideBall(){
		if(ballNode != null){
			ballNode.setRenderingEnable(false);
		}
	}
	
	public final void onTrackEnd(int data) {
		// The call is forwarded once and the listener is then cleared, so later track ends skip a
		// stale listener.
		if(listener != null){
			listener.onTrackEnd(data);
			listener = null;
		}
	}
	
	public final void onRepeat(int data){
		hideBall();
		
		if(listener != null){
			listener.onRepeat(data);
		}
	}
	
	/**
	 * loadAll must have created the arrays first. Any profile other than 1 to 3 loads
	 * FemaleBowlerB. Any exception returns false without changing loadedCount.
	 */
	public final static boolean loadModel(int profile) {
		String modelFile;
				
		if (profile == 1) {
			modelFile = "MaleBowlerA";
		} else if (profile == 2) {
			modelFile = "MaleBowlerB";
		} else if( profile == 3) {
			modelFile = "FemaleBowlerA";
		} else{
			modelFile = "FemaleBowlerB";
		}
		
		Group bowler;
		
		try{
			Object3D[] objects = Loader.load("/" + modelFile + ".m3g");
			World model = (World)objects[0];
			
			// If the first user ID is absent, the other group is used and the profile is marked as
			// having no skeleton, which selects the plain controller list.
			if((bowler = ((Group)model.find(514683956))) != null){
				hasSkeleton[profile] = true;
			}else{
				bowler = (Group)model.find(430678157);
				hasSkeleton[profile] = false;
			}
			
			Node duplicate = (Node)bowler.duplicate();
			
			if(models[profile] != null)
				--loadedCount;
			
			models[profile] = duplicate;
			
			animators[profile] = new AnimationSequencer(null);
			if(hasSkeleton[profile]){
				bindAnimations(profile,GameResources.skeletonControllerIds);
			}else{
				bindAnimations(profile,GameResources.plainControllerIds);
			}
		}catch(Exception ex){
			return false;
		}
		++loadedCount;
		return true;
	}
	
	public final static void loadAll(){
		// Size 5 lets profile numbers index directly. A failed load leaves its slot null, which
		// isLoaded reports.
		models = new Node[5];
		animators = new AnimationSequencer[5];
		hasSkeleton = new boolean[5];
		
		loadModel(1);
		loadModel(2);
		loadModel(3);
		loadModel(4);
	}
	
	public final static boolean isLoaded(int profile){
		if(profile < models.length && models[profile] != null)
			return true;
		
		return false;
	}
	
	/**
	 * Profiles above 4 return null without loading, and 0 or below get the default image. A failed
	 * load also returns null.
	 */
	public static final Image loadPortrait(int profile){
		String modelFile;
		
		switch ( profile ) {
			case 1:	modelFile = "maleA.png"; break;
			case 2:	modelFile = "maleB.png"; break;
			case 3: modelFile = "femaleA.png"; break;
			default: modelFile = "femaleB.png"; break;
		}
		
		try{
			if(profile <= 4){
				return Image.createImage("/" + modelFile);
			}
		}catch( Exception ex ){
			ex.printStackTrace();
		}
			
		return null;
	}
	
	/**
	 * Adds each controller found by user ID in the profile's model as a track, then stops states 1
	 * to 3.
	 */
	private static void bindAnimations(int profile, int[] indices) {
		for (int i=0; i < indices.length; ++i) {
			AnimationController controller = (AnimationController)models[profile].find(indices[i]);
			animators[profile].addTrack(controller, models[profile]);
		}
		animators[profile].stop(1);
		animators[profile].stop(2);
		animators[profile].stop(3);
		animators[profile].stop(3);
	}
	
	public final void removeFrom(Group world){
		if(animator != null){
			animator.stop(currentState);
		}
		
		if(world != null){
			world.removeChild(root);
		}
	}
	
	/**
	 * An M3G node takes only one parent, so root is detached before being added. Exceptions are
	 * swallowed and true is returned in every case.
	 */
	public final boolean attachTo(Group world){
			try {
				Group parent = (Group)root.getParent();
				
				if ( parent != null ) {
					parent.removeChild(root);
				}
				world.addChild(root);
				root.setTranslation(0,0,0);
				root.animate(0);
				root.setRenderingEnable(false);//hidden until played
			} catch ( Exception ex ) {
			}
			
		return true;
	}

}
