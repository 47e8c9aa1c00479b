/*
 * Runs one bowling throw on a 3D lane. It loads a lane world, keeping a per-lane cache in static
 * fields, adds pin, ball and aiming meshes to the lane group, and switches among eight animated
 * cameras. A caller loads the aim meshes with loadAimAssets, constructs the scene, calls begin
 * with the standing pins and onSelect to start the bowler's animation, then polls isReady; the
 * TrackListener callback onRepeat is what lets isReady release the ball. Each draw advances a
 * fixed-point simulation of ball and pins, picks cameras by ball distance and renders the world
 * with a 2D pin map. update then copies the result into the caller's standing array.
 */
package bowling;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

import privetia.animation.TrackListener;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;
import se.BitmapFontText;
import se.GlyphSheet;

public final class LaneScene extends BaseScreen implements TrackListener
{
	//--------------------------------------------------------------------------------
	//  shared
	//--------------------------------------------------------------------------------
	protected static String[] laneNames = new String[3];
	/**
	 * The lane world, its group, root object and camera players are static, shared by every
	 * LaneScene and the static loaders; loadLane swaps them together when it restores a lane from
	 * laneCache.
	 */
	public static World world = null;
	public static int currentLane = 0;
	public Graphics3D graphics3D = null;
	public static Group laneGroup;
	private GlyphSheet font;
	public static Object3D lane;
	/**
	 * One player per viewpoint, filled by loadLane; currentCamera is -1 until selectCamera or
	 * forceCamera picks one.
	 */
	public static AnimationPlayer[] cameras = new AnimationPlayer[8];
	public int currentCamera = -1;
	
	//--------------------------------------------------------------------------------
	// nodes shared by all lanes: aim bar parts (0, 1), power meter (2), spin arrows (3),
	// two empty slots (4, 5), then nodes found in the lane world (6 to 10)
	public static Node[] universal = new Node[11];
	// ball (0) and the ten pins (1 to 10)
	public Node[] pinNodes = new Node[11];
	
	//--------------------------------------------------------------------------------
	private static SceneData[] laneCache = new SceneData[3];
	
	//--------------------------------------------------------------------------------
	public Bowler bowler = null;
	/**
	 * The array handed in by begin, not a copy: update writes the throw's result into it, with
	 * entry i-1 for pin i.
	 */
	public boolean[] pinStanding;
	/**
	 * Set by onSelect when bowler.speed exceeds 480. A foul keeps update from changing
	 * pinStanding, stops the camera switching and makes draw slide the bowler and show string 151.
	 */
	private boolean foul;
	
	//--------------------------------------------------------------------------------
	private int screenWidth;
	private int screenHeight;
	private float scale;
	
	/**
	 * onSelect and releaseBall both reset sceneStart, so the frame times in draw are measured from
	 * the later of them; rollStart drives the bowler animation and camera resume, animBase the
	 * lane animation.
	 */
	private long sceneStart = 0;
	protected long rollStart = 0;
	private long elapsedTime;      // the interval since sceneStart
	protected long now;            // current time
	protected long animBase;
	private long stepTime;       // time since the last frame
	private long lastElapsed = 0;
	/**
	 * Time the ball first reached y <= 0; 0 means not yet. isReady and draw treat the 3.5 seconds
	 * after it as the end of the throw.
	 */
	private long strikeTime = 0;	
	protected FloatRecord[] pinPositions = new FloatRecord[11]; // float positions of ball and pins
	/**
	 * Units are thousandths of an inch: the head pin is at y 0 and the ball starts at 710500.
	 * angle is in thousandths of a degree.
	 */
	protected LongRecord[] pinMotion = new LongRecord[11]; // fixed-point positions and orientation of ball and pins
	/**
	 * stepPhysics moves a body by velocity * 18 * stepTime / 1000 each step.
	 */
	private LongRecord[] velocities = new LongRecord[11];
	/**
	 * For pins, true once hit or when not standing at reset; entry 0 is true while the ball is in
	 * play. Only bodies marked here collide, settle and tilt in stepPhysics.
	 */
	private boolean[] pinKnocked = new boolean[11];
	private boolean[] pinSeen = new boolean[11];
	private int[] spins = new int[11]; // animation spins of the pins

	/**
	 * rolling runs from releaseBall to resetPins. countdown only gates the release, which happens
	 * once onRepeat sets it to 0.
	 */
	private boolean rolling = false;
	private int countdown = 20;
	/**
	 * Set by the first pin hit; it plays the pins sound once and turns off the look-ahead in
	 * updateBallPhysics.
	 */
	private boolean anyCollision = false;
	/**
	 * Release and aim points in inches; the aim comes from the bowler's offsets in metres, with x
	 * negated as in pinX.
	 */
	private float startX, startY;
	private float targetX, targetY;

	/**
	 * Sideways curve left on the ball, bowler.spin * 160 at release, worn to zero by applySpin.
	 */
	private long spin;
	
	/**
	 * Last value from animateFrame; once it is Integer.MAX_VALUE, draw stops asking for frames and
	 * stops the foul slide.
	 */
	private int frameIndex = 0;              
	/**
	 * When set, onSelect returns false without preparing a throw.
	 */
	public static boolean skipAll = false;  
	/**
	 * Milliseconds of the 400 ms foul slide already applied.
	 */
	private long ballTravel = 0;
	
	/**
	 * Pin map layout, static and built once by the first begin, using that instance's scale.
	 */
	public static int[] pinDotX, pinDotY;
	public static int pinDotSize;  
	public static int[] triX = new int[3];
	public static int[] triY = new int[3];
	
	private Random random = new Random();
	/**
	 * Set when the look-ahead in updateBallPhysics finishes, so it runs at most once per throw;
	 * resetPins clears it.
	 */
	private boolean allSettled = false; 
	/**
	 * Pin map offsets in metres, index i for pin i+1: 0.1524 m is 6 inches, half the pin spacing,
	 * and 0.2639644 m is one 10.3923 inch row.
	 */
	private float[] pinXOffsets = new float[] { 0, 0.1524f, -0.1524f, 0.3048f, 0, -0.3048f, 0.4572f, 0.1524f, -0.1524f, -0.4572f };
	private float[] pinYOffsets = new float[] { 0, -0.2639644f, -0.2639644f, -0.5279288f, -0.5279288f, -0.5279288f, -0.79189324f, -0.79189324f, -0.79189324f, -0.79189324f };
	
	
	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------
	public LaneScene(Bowler bowler, Bowler enemy)
	{
		// Builds the scene for the lane chosen in OptionsScreen2. loadAimAssets must already have
		// filled universal[0] to universal[3], since they are added here. Any exception is printed
		// and construction goes on, leaving a partly built scene.
		super(25, false);
		this.sceneStart = BowlingCanvas.currentTime();
		this.lastElapsed = 0L;
		this.font = BitmapFontText.FONT;
		this.graphics3D = Graphics3D.getInstance();
		this.bowler = bowler;
		
		for (int i = 0; i < 11; i++)
		{
			this.pinPositions[i] = new FloatRecord(this);
			this.pinMotion[i] = new LongRecord(this);
			this.velocities[i] = new LongRecord(this);
		}

		this.screenWidth = tBowlingMidlet.game.getWidth();
		// For a 320 pixel high screen the scale below is 1.6; buildPinMap sizes and places the
		// dots with it.
		this.screenHeight = tBowlingMidlet.game.getHeight();
		// scale relative to a screen 200 pixels high
		this.scale = this.screenHeight / 200.0F;
		this.sceneStart = BowlingCanvas.currentTime();
		this.lastElapsed = 0L;
		
		try
		{
			// Clearing the world and every cache entry forces loadLane to read the lane resource
			// again; the gc call runs before that load.
			world = null;
			for (int i = 0; i < 3; i++)
			{
				laneCache[i] = null;
			}
			System.gc();
			loadLane(OptionsScreen2.laneIndex);
			currentCamera = -1;
			
			universal[10] = (Node)world.find(89193815);
			
			// load pins
			Object3D[] pinset = Loader.load("/VertLitPinMesh.m3g");
			// Ten copies of one pin group become pins 1 to 10. The spread along x is only a start,
			// since renderScene sets each translation from pinMotion.
			Group pinGroup = (Group)((World)pinset[0]).find(372823289);
			for (int i = 1; i < 11; i++)
			{
				this.pinNodes[i] = (Node)pinGroup.duplicate();
				laneGroup.addChild(this.pinNodes[i]);
				pinNodes[i].setTranslation(0.2F * i, 0.0F, 0.0F);
			}
			

			universal[6] = (Node)world.find(212123032);

			pinset = Loader.load("/BallMesh.m3g");
			Group ballGroup = (Group)((World)pinset[0]).find(717451966);
			// The ball stays hidden until releaseBall enables it.
			this.pinNodes[0] = (Node)ballGroup.duplicate();
			this.laneGroup.addChild(this.pinNodes[0]);
			this.pinNodes[0].translate(0.0F, -4.0F, 0.0F);
			this.pinNodes[0].setRenderingEnable(false);
			
			// The aim bar and power meter nodes start hidden in the new lane group.
			laneGroup.addChild(universal[1]);
			laneGroup.addChild(universal[0]);
			universal[6].setRenderingEnable(false);
			universal[0].setRenderingEnable(false);
			universal[1].setRenderingEnable(false);
			
			laneGroup.addChild(universal[2]);
			universal[2].translate(0.3F, 21.0F, 0.0F);
			universal[2].setRenderingEnable(false);
			
			laneGroup.addChild(universal[3]);
			universal[7] = (Node)world.find(828540174);
			universal[8] = (Node)world.find(890242064);
			universal[9] = (Node)world.find(211940908);
			universal[7].setRenderingEnable(false);
			universal[8].setRenderingEnable(false);
			universal[9].setRenderingEnable(false);
			bowler.attachTo(this.laneGroup);
			// The second bowler is attached only when present with a mode other than 0.
			if ((enemy != null) && (enemy.mode != 0))
			{
				enemy.attachTo(this.laneGroup);
			}
			// currentCamera is -1 here, so selectCamera always switches and starts player 1.
			this.selectCamera(1);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Taken after loading so the lane animation starts from 0, not after the load delay.
		this.animBase = BowlingCanvas.currentTime();
	}

	/**
	 * Makes laneNum the current lane in the static fields. A cached lane is restored from
	 * laneCache. Otherwise the shared nodes leave the old group, the lane file is loaded, a camera
	 * rig is added, eight camera players are built with camera 1 active, and the result is cached.
	 * Returns false only when loading throws, caching nothing, so a later call loads again;
	 * otherwise it refreshes the indicator node and returns true. For the current loaded lane it
	 * only refreshes that node.
	 */
	public static final boolean loadLane(int laneNum)
	{
		if ((currentLane != laneNum) || (world == null))
		{
			if (laneCache[laneNum] == null)
			{
				laneCache[laneNum] = new SceneData();
				// Names are filled on first use; laneNum must be 0, 1 or 2 to index them and the
				// cache.
				if (laneNames[0] == null)
				{
					laneNames[0] = "ClassicLane";
					laneNames[1] = "ExtremeLane";
					laneNames[2] = "SpaceLane";
				}
			}

			if (laneCache[laneNum].world != null)
			{
				currentLane = laneNum;
				world = laneCache[currentLane].world;
				laneGroup = laneCache[currentLane].group;
				lane = laneCache[currentLane].rootObject;
				for (int i = 0; i < 8; i++)
				{
					cameras[i] = laneCache[currentLane].entries[i];
				}
			}
			else {
				// universal[0] to universal[5] come off the old group and slots 6 to 10 are
				// dropped, as they belong to the world being replaced.
				unloadSharedNodes();
				world = null;
				System.gc();
				try
				{
					World w = (World)Loader.load("/" + laneNames[laneNum] + ".m3g")[0];
					currentLane = laneNum;
					lane = w.find(654573750);

					Node hiddenNode = (Node)w.find(212123032);
					hiddenNode.setRenderingEnable(false);
					laneGroup = (Group)w.find(421721094);
					
					// attach the camera rig from LaneCamera
					Group cameraTarget = (Group)((World)Loader.load("/LaneCamera.m3g")[0])
							.find(960876288);
					// A duplicate is added because an M3G node can have only one parent and the
					// rig still sits in its loaded world.
					laneGroup.addChild((Node)cameraTarget.duplicate());
					
					Camera startCamera = (Camera)w.find(550847062);
					Node cameraTransform = (Node)w.find(3286413);
					// Players 0, 4, 5 and 7 get the controller of their transform's first track,
					// player 0 only when that track exists; the others get none.
					cameras[0] = new AnimationPlayer(startCamera, cameraTransform);
					AnimationTrack cameraTrack = cameraTransform.getAnimationTrack(0);
					if (cameraTrack != null)
					{
						AnimationController controller = cameraTrack.getController();
						cameras[0].addController(controller);
					}
					
					startCamera = (Camera)w.find(698435097);
					cameraTransform = (Node)w.find(645402374);
					cameras[1] = new AnimationPlayer(startCamera, cameraTransform);

					startCamera = (Camera)w.find(386226022);
					cameraTransform = (Node)w.find(740887483);
					cameras[2] = new AnimationPlayer(startCamera, cameraTransform);

					startCamera = (Camera)w.find(591584120);
					cameraTransform = (Node)w.find(972449987);
					cameras[3] = new AnimationPlayer(startCamera, cameraTransform);
					
					cameraTrack = cameraTransform.getAnimationTrack(0);
					cameraTrack.getController();
					
					startCamera = (Camera)w.find(677032967);
					cameraTransform = (Node)w.find(122899492);
					cameras[4] = new AnimationPlayer(startCamera, cameraTransform);
					cameraTrack = cameraTransform.getAnimationTrack(0);
					AnimationController controller = cameraTrack.getController();
					cameras[4].addController(controller);

					startCamera = (Camera)w.find(224682331);
					cameraTransform = (Node)w.find(338277576);
					cameras[5] = new AnimationPlayer(startCamera, cameraTransform);
					cameraTrack = cameraTransform.getAnimationTrack(0);
					controller = cameraTrack.getController();
					cameras[5].addController(controller);


					startCamera = (Camera)w.find(903754388);
					cameraTransform = (Node)w.find(804157965);
					cameras[6] = new AnimationPlayer(startCamera, cameraTransform);

					startCamera = (Camera)w.find(397670919);
					cameraTransform = (Node)w.find(405975258);
					cameras[7] = new AnimationPlayer(startCamera, cameraTransform);
					cameraTrack = cameraTransform.getAnimationTrack(0);
					controller = cameraTrack.getController();
					cameras[7].addController(controller);

					// Camera 1 is the first view of a fresh lane, matching the constructor's
					// selectCamera(1).
					tBowlingMidlet.setupCamera(cameras[1].camera);
					w.setActiveCamera(cameras[1].camera);

					world = w;
				}
				catch (Exception ex)
				{
					return false;
				}
				laneCache[currentLane].world = world;
				laneCache[currentLane].group = laneGroup;
				laneCache[currentLane].rootObject = lane;
				for (int i = 0; i < 8; i++)
				{
					laneCache[currentLane].entries[i] = cameras[i];
				}
			}
		}
		updateFoulIndicator();
		return true;
	}
	
	
	
	
	/**
	 * Loads the two aim bar parts, the power meter and the spin arrows into universal[0] to
	 * universal[3] as duplicates, so they can join any lane group; slots 4 and 5 are cleared. The
	 * gc calls let each loaded world be reclaimed once its group is copied.
	 */
	public static final void loadAimAssets()
	{
		try
		{
			Object3D[] content = Loader.load("/AimBar.m3g");
			Group aimGroup = (Group)((World)content[0]).find(966890369);
			universal[0] = (Node)aimGroup.duplicate();
			aimGroup = (Group)((World)content[0]).find(255056108);
			universal[1] = (Node)aimGroup.duplicate();
			System.gc();


			content = Loader.load("/PowerMeterMesh.m3g");
			aimGroup = (Group)((World)content[0]).find(557958984);
			universal[2] = (Node)aimGroup.duplicate();
			
			System.gc();
			content = Loader.load("/SpinArrows.m3g");
			aimGroup = (Group)((World)content[0]).find(421721094);
			universal[3] = (Node)aimGroup.duplicate();
			
			universal[4] = null;
			universal[5] = null;
			System.gc();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	
	
	
	/**
	 * Shows this node only on difficulty 0, the level that also turns on the bumpers in
	 * stepPhysics; with no world loaded it does nothing.
	 */
	public static final void updateFoulIndicator()
	{
		if (world != null)
		{
			Node nd = (Node)world.find(24237550);
			if (OptionsScreen2.difficultyIndex == 0)
			{
				nd.setRenderingEnable(true);
			}
			else
			{
				nd.setRenderingEnable(false);
			}
		}
	}
	
	
	
	/**
	 * Runs only with a world, universal[6] and a lane group present. Slots 0 to 5 are kept but
	 * detached so the next lane group can take them; slots 6 to 10 point into the old world and
	 * are cleared.
	 */
	public static final void unloadSharedNodes()
	{
		if ((world != null) && (universal[6] != null) && (laneGroup != null))
		{
			for (int i = 0; i <= 5; i++)
			{
				if (universal[i] != null)
				{
					laneGroup.removeChild(universal[i]);
				}
			}
			for (int i = 6; i < 11; i++)
			{
				universal[i] = null;
			}
		}
	}
    /*
	** Prepares a throw for the given screen id. Returns false
	** only when lanes are skipped.
	*/
	public final boolean onSelect(int id)
	{
		// If a step below throws, the throw is left half prepared and true is still returned.
		if (skipAll)
		{
			System.out.println("skipLane");
			return false;
		}
		ballTravel = 0L;
		frameIndex = 0;
		try
		{
			screenId = id;
			selectCamera(4);
			// Posture 0 gives x -21 inches, the edge used by inBounds, and each posture unit moves
			// 2.625 inches; y 720 is inches from the head pin at 0.
			startX = -21.0F + 2.625F * bowler.posture;
			startY = 720.0F;
			// Metres become inches; x is negated to match the mirrored x in pinX and renderScene.
			targetX = -bowler.offsetX / 0.0254F;
			targetY = bowler.offsetY / 0.0254F;
			// Speeds over 480 are a foul and play animation 1, others play 0; passing this makes
			// onRepeat the release signal.
			if (bowler.speed > 480)
			{
				foul = true;
				if (bowler.speed > 490) 
					bowler.play(1, this);
				else 
					bowler.play(1, this);
			}
			else {
				foul = false;
				bowler.play(0, this);
			}
			// Without the fast stance speed drops to three quarters, 400 becoming 300, before
			// releaseBall turns it into ball speed.
			if (!bowler.fastStance)
			{
				bowler.speed = (bowler.speed * 3);
				bowler.speed /= 4;
			}
			this.sceneStart = BowlingCanvas.currentTime();
			this.lastElapsed = 0L;
			this.rollStart = BowlingCanvas.currentTime();
			this.rolling = false;
			this.strikeTime = 0L;
			// A positive countdown makes isReady wait for onRepeat.
			this.countdown = 19;
		}
		catch (Exception ex)
		{
			
		}
		return true;
	}

	public final void onTrackEnd(int time)
	{
	}

	/*
	** Ends the countdown so the ball is released on the next check
	*/
	public final void onRepeat(int time)
	{
		// Called back while the bowler's animation plays.
		countdown = 0;
	}

	 /*
	 ** Releases the ball once the countdown has run out. Returns true
	 ** 3.5 seconds after the ball has reached the pin deck.
	 */
	public final boolean isReady()
	{
		// Nothing happens while the command bar is up. releaseBall sets rolling, so the ball is
		// released once per throw. now is set in draw, so the 3.5 second wait only advances while
		// frames are drawn.
		if (!this.commandBarActive)
		{
			if (!rolling && (countdown <= 0)) {
				releaseBall();
			}
			if ((strikeTime != 0L) && (strikeTime + 3500L < now)) {
				return true;
			}
		}
		return false;
	}
	
	// Copies the knocked pins into the standing pin table
	public final void update()
	{
		// On a foul the standing pins stay as they were before the throw.
		if (!this.foul)
		{
			for (int i = 1; i < 11; i++)
			{
				pinStanding[(i - 1)] = (!this.pinKnocked[i]);
			}
		}
		this.pinNodes[0].setRenderingEnable(false);
	}
	
	
	/*
	 ** Function to unpause the screen, updating internal timers
	 ** so animation will resume smoothly
	 */
	public final void unpause(long now, boolean resume)
	{
		// Each stored time moves forward by the pause length, so differences such as now -
		// rollStart skip the pause. strikeTime stays 0 when unset, because 0 means the ball has
		// not reached the pins.
		super.unpause(now, resume);
		if (!this.commandBarActive)
		{
				// Adjust timers
			long offset = now - this.timestamp;
			this.sceneStart += offset;
			String offsStr = "" + offset;
			this.rollStart += offset;
			this.now += offset;
			this.animBase += offset;
		
				//resume switched camera motion 
			if ((this.currentCamera < 8) && (this.currentCamera >= 0))
			{
				cameras[this.currentCamera].resume(this.rollStart);
			}
			if (this.strikeTime != 0L) {
				this.strikeTime += offset;
			}
		}
	}
	
	
	
	// Rendering
	public final void draw(Graphics g)
	{
		// With the command bar shown the world is only rendered and no time passes. Otherwise the
		// bowler animation and physics run until 3.5 seconds after strikeTime, cameras follow the
		// ball, and the foul slide and message are drawn. The pin map is drawn except from camera
		// 6.
		long allowed;
		if (this.commandBarActive)
		{
			if ((world != null) && (this.graphics3D != null))
			{
				try
				{
					this.graphics3D.bindTarget(g);
					this.graphics3D.render(world);
				}
				finally
				{
					this.graphics3D.releaseTarget();
				}
			}
		}
		else {
			this.now = BowlingCanvas.currentTime();
			this.elapsedTime = (this.now - this.sceneStart);
			this.stepTime = (this.elapsedTime - this.lastElapsed);
			// A negative step falls back to 67 ms so physics never runs backwards.
			if (this.stepTime < 0L) {
				this.stepTime = 67L;
			}
						
			allowed = 100L;

			if ((this.strikeTime == 0L) || (this.strikeTime + 3500L >= this.now))
			{		
				if (this.frameIndex != Integer.MAX_VALUE) {
					this.frameIndex = this.bowler.animateFrame((int)(this.now - this.rollStart));
				}


			
				long originalStepTime = this.stepTime;
				if (this.rolling)
				{						
					// split the frame into physics steps of about 100 ms
					long maxAllowed = (this.stepTime + (allowed >> 1)) / allowed;
					if (maxAllowed < 1L) {
						maxAllowed = 1L;
					}
					allowed = this.stepTime / maxAllowed;
					long leftOverTime = maxAllowed - 1L;
					if (leftOverTime > 0L)
					{
						long oldStepTime = this.stepTime;
						this.stepTime = allowed;
						while (leftOverTime > 0L)
						{
							oldStepTime -= allowed;
							stepPhysics();
							leftOverTime -= 1L;
						}
						this.stepTime = oldStepTime;
					}
				
					stepPhysics();
					this.stepTime = originalStepTime;

					// Update camera
					if (!this.foul)
					{
						// Within 100 inches of the head pin camera 6 is used, within 400 inches
						// camera 5; the bowler is hidden on either switch.
						if (this.pinMotion[0].y < 100000L)
						{
							if (this.currentCamera != 6)
							{
								this.selectCamera(6);
								this.bowler.root.setRenderingEnable(false);
							}
						}
						else if ((this.pinMotion[0].y < 400000L) && (this.currentCamera != 5))
						{
							this.bowler.root.setRenderingEnable(false);
							this.selectCamera(5);
						}
					}
				}
			}
			renderScene(g, this.now);
			if ((this.rolling) && (this.foul))
			{
				// The bowler slides only without the fast stance or with posture below 1.
				if ((!this.bowler.fastStance) || (this.bowler.posture < 1.0F))
				{
					long elapsed = this.now - this.sceneStart;
					// elapsed is capped at 400 and ballTravel holds what was applied, so the slide
					// totals 0.075 over 400 ms, halved with the fast stance; frames 100 ms apart
					// each move 0.01875.
					if ((this.frameIndex != Integer.MAX_VALUE) && (this.ballTravel < 400L))
					{
						if (elapsed > 400L) {
							elapsed = 400L;
						}
						float move = 0.075F * (elapsed - this.ballTravel) / 400.0F;
						this.ballTravel = elapsed;
						if (this.bowler.fastStance) {
							move /= 2.0F;
						}
						this.bowler.root.translate(0.0F, 0.0F, move);
					}
				}
				String text = StringTable.get(151);
				int textWidth = font.stringWidth(text);
				// Centred, three font cells above the bottom, in white.
				int textX = (ScreenSize.width - textWidth) / 2;
				int textY = ScreenSize.height - font.cellHeight * 3;
				g.setColor(16777215);
				BitmapFontText.drawString(g, font, text, textX, textY, 0);
			}
			this.lastElapsed = this.elapsedTime;
		}
		if (this.currentCamera != 6) {
			drawPinMap(g);
		}
		tBowlingMidlet.drawBottomBar(g);
		tBowlingMidlet.drawFooter(g, 0, 139);
	}
	
	
	// Physics
    public final void releaseBall()
    {
    	// Converts the release and aim points to fixed point and scales the direction to length
    	// 1000, then to 3000 + 14 * speed. With speed 300 that is 7200, and a 100 ms step moves
    	// the ball 7200 * 1800 / 1000 = 12960, about 13 inches. Marking entry 0 knocked puts the
    	// ball among the moving bodies.
    	this.rolling = true;
        // Fire the darn thing off
    	this.sceneStart = BowlingCanvas.currentTime();
    	this.lastElapsed = 0L;
    	this.pinMotion[0].x = ((long)(1000.0F * this.startX));
    	// 9.5 inches come off startY, matching the idle ball position in renderScene.
    	this.pinMotion[0].y = ((long)(1000.0F * (this.startY - 9.5F)));
    	this.velocities[0].x = ((long)(1000.0F * this.targetX) - this.pinMotion[0].x);
    	this.velocities[0].y = ((long)(1000.0F * this.targetY) - this.pinMotion[0].y);
    	normalize(this.velocities[0]);
    
    	this.velocities[0].x *= 3000 + this.bowler.speed * 14;
    	this.velocities[0].y *= 3000 + this.bowler.speed * 14;
    	this.velocities[0].x /= 1000L;
    	this.velocities[0].y /= 1000L;
    	this.spin = (this.bowler.spin * 160L);
    	this.pinKnocked[0] = true;
    	for (int i = 0; i < 11; i++) {
    		this.pinSeen[i] = false;
    	}
    	this.pinNodes[0].setRenderingEnable(true);
    	SoundManager.instance.prefetch(SoundManager.PINS_SOUND);
    }
    
    
    
    
    // Determine pin rectangles
    protected final void buildPinMap()
    {
    	// Maps pin i+1 to pixels: metre offsets become inches times scale, x is negated and
    	// shifted to 15% of the width, and y starts 45 inches down. With scale 1 and width 176 the
    	// dot size is 2 and the head pin dot's corner is at (24, 43). The triangle's corners lie
    	// below the head pin, left of and above pin 7, and right of and above pin 10.
    	FloatRecord pin = new FloatRecord(this);
        pinDotX = new int[10];
        pinDotY = new int[10];
        pinDotSize = ((int)(2.375F * this.scale));
        if (pinDotSize < 1)
        {
        	pinDotSize = 1;
        }
	    for (int i = 0; i < 10; i++)
	    {
	    	pin.x = (-this.pinXOffsets[i] / 0.0254F * this.scale + 0.15F * this.screenWidth);
	    	pin.y = ((45.0F + this.pinYOffsets[i] / 0.0254F) * this.scale);
	    	pinDotX[i] = ((int)pin.x - pinDotSize);
	    	pinDotY[i] = ((int)pin.y - pinDotSize);
	    	if (i == 0)
	    	{
	    		triX[0] = ((int)pin.x);
	    		triY[0] = ((int)(pin.y + 3.2F * pinDotSize));
	    	} else if (i == 6)
	    	{
	    		triX[1] = ((int)(pin.x - 3.0F * pinDotSize));
	    		triY[1] = ((int)(pin.y - 3.0F * pinDotSize));
	    	} else if (i == 9)
	    	{
	    		triX[2] = ((int)(pin.x + 3.0F * pinDotSize));
	    		triY[2] = ((int)(pin.y - 3.0F * pinDotSize));
	    	}
	    }
    	
    }
    

    // draws the standing pins as dots on a triangle
    public final void drawPinMap(Graphics g)
    {
    	// Only standing pins get dots: a light disc, then a white one 2 pixels smaller from the
    	// same corner, so the white sits toward the top left. At pinDotSize 1 the inner disc is 0
    	// wide.
    	g.setColor(7368816);
    	g.fillTriangle(triX[0], triY[0], triX[1], triY[1], triX[2], triY[2]);
        int darkest = 0;
        int lighter = 13421772;
        int lightest = 16777215;
        int d = pinDotSize * 2;
        int c = pinDotSize * 2 - 2;
        for (int i = 0;	i <= 9; i++)
        {
        	if (!this.pinKnocked[(i + 1)])
        	{
                g.setColor(lighter);
                g.fillRoundRect(pinDotX[i], pinDotY[i], d, d, d, d);
                g.setColor(lightest);
                g.fillRoundRect(pinDotX[i], pinDotY[i], c, c, c, c);
        	}
        }
	}



    /*
	** Function to process raw keypad input
	*/
	public final boolean onKey(int keyCode) {
	    // Any key code with a bit of 0xa000 set calls start; the key is never reported as handled.
	    if ((keyCode & 0xa000) != 0) {
	    	this.start(BowlingCanvas.currentTime(), false);
	    }
	    return false;
	}


	/*
	** Sets the bowler and the standing pins for the next throw
	*/
	public final void begin(Bowler b, boolean[] activePins, boolean left)
	{
    	// Must run before onSelect and draw, which use the pin state set here. The pin map is
    	// built only while its static arrays are missing, so the first instance's scale is kept.
    	this.bowler = b;
    	this.pinStanding = activePins;
    	resetPins(this.pinStanding);
    	anyCollision = false;
    	if ((pinDotX == null) || (pinDotY == null)) {
    		buildPinMap();
    	}
    }

	
	
	/*
	** Pin x position, converted from inches to metres
	*/
	public final float pinX(int index)
	{
		// Reads the float record, set by resetPins and, for the ball before release, by
		// renderScene.
		return -this.pinPositions[index].x * 0.0254F;
	}

	// Pin y position, converted from inches to metres
	public final float pinY(int index)
	{
		return this.pinPositions[index].y * 0.0254F;
	}

	
	
	
	
	/*
	** Function to select new perspective
	*/
	public final void selectCamera(int newCamera)
	{
		// Does nothing if the camera is already active. Entering camera 6 hides universal[10] and
		// shows all ten pin nodes, knocked ones too; leaving 6 shows universal[10] again. Every
		// camera but 7 restarts its animation from 0.
		if (newCamera != this.currentCamera)
		{
			if (newCamera == 6)
			{
				universal[10].setRenderingEnable(false);
				for (int i = 1; i < 11; i++) {
					this.pinNodes[i].setRenderingEnable(true);
				}	
			}
			else if (this.currentCamera == 6) {
				universal[10].setRenderingEnable(true);
			}
			world.setActiveCamera(cameras[newCamera].camera);
			tBowlingMidlet.setupCamera(cameras[newCamera].camera);
			this.currentCamera = newCamera;
			if (newCamera != 7) {
				this.cameras[newCamera].start(0, BowlingCanvas.currentTime(), null);
			}
		}
	}
	
	
	/*
	** Function to force select new perspective
	*/
	public final void forceCamera(int newCamera)
	{
		// Unlike selectCamera it always switches, holds the player at its first pose and leaves
		// universal[10] and the pins as they are.
		this.currentCamera = newCamera;
		this.cameras[newCamera].stop();
		this.cameras[newCamera].update(0L);
		tBowlingMidlet.setupCamera(cameras[newCamera].camera);
		world.setActiveCamera(cameras[newCamera].camera);
	}
	
	

	/*
	** Moves the ball and pin nodes to their simulated positions and
	** renders the world
	*/
	public final void renderScene(Graphics g, long now)
	{
		// The camera and lane animations advance first so the render uses the current time; before
		// release the ball follows the bowler's posture.
		if (this.currentCamera >= 0) {
			cameras[this.currentCamera].update(now);
		}
		lane.animate((int)(now - this.animBase));
		if (!this.rolling)
		{
			this.startX = (-21.0F + 2.625F * this.bowler.posture);
			this.startY = 720.0F;
			this.pinPositions[0].x = this.startX;
			this.pinPositions[0].y = (this.startY - 9.5F);
		}

		for (int i = 0; i < 11; i++)
		{
			// Bodies dropped below z -14 by settlePin stay hidden; only resetPins or
			// selectCamera(6) show pins again.
			if (this.pinPositions[i].z < -14.0F)
			{
				this.pinNodes[i].setRenderingEnable(false);
			}
			else
			{
				if ((i != 0) && (this.pinKnocked[i]))
				{
					// Knocked pins use the tilt from checkPinCollision and spinPin, the angle in
					// thousandths of a degree about (-axisX, axisY, 0).
					this.pinNodes[i].setOrientation(0.001F * this.pinMotion[i].angle, -this.pinMotion[i].axisX, this.pinMotion[i].axisY, 0.0F);
				}
				else if (this.spins[i] != 0)
				{
					// spins maps to a small turn about y: 2500 gives 3, 1000 gives -4 and 300
					// gives -3 degrees.
					int angle = 0;
					if (this.spins[i] > 2100) {
						angle = (2800 - this.spins[i]) / 100;
					} else if (this.spins[i] > 700) {
						angle = (this.spins[i] - 1400) / 100;
					} else {
						angle = -this.spins[i] / 100;
					}
					this.pinMotion[i].axisX = 0L;
					this.pinMotion[i].axisY = 1000L;
					this.pinMotion[i].angle = angle;
					this.pinNodes[i].setOrientation(angle, 0.0F, 1000.0F, 0.0F);
				}
				// 2.54E-5 turns thousandths of an inch into metres; x is negated as in pinX.
				float dx = -this.pinMotion[i].x * 2.54E-005F;
				float dy = this.pinMotion[i].y * 2.54E-005F;
				float dz = this.pinMotion[i].z * 2.54E-005F;
				this.pinNodes[i].setTranslation(dx, dy, dz);
			}
		}
		if ((world != null) && (graphics3D != null))
		{
			try
			{
				graphics3D.bindTarget(g);
				graphics3D.render(world);
			}
			finally
			{
				graphics3D.releaseTarget();
			}
		}
	}
	
	public final long distance(long x, long y) {
		return (long)Math.sqrt(x * x + y * y);
	}

	public final long distance(LongRecord temp) {
		return distance(temp.x, temp.y);
	}

    /**
     * Scales to length 1000 in fixed point: (3000, 4000) has length 5000 and becomes (600, 800). A
     * zero vector is left unchanged.
     */
    public final void normalize(LongRecord temp) {
		long d = distance(temp);
		if (d != 0L) {
			temp.x *= 1000L;
			temp.y *= 1000L;
			temp.x /= d;
			temp.y /= d;
		}
	}
    
    /**
     * The lane surface in thousandths of an inch: x strictly within ±21000, y above -41176 and
     * below 726000.
     */
    private final boolean inBounds(LongRecord temp)
    {
    	if (temp.y > -41176L)
    		if (temp.y < 726000L)
        		if (temp.x > -21000L)
        			if (temp.x < 21000L)
                		return true;
        return false;
    }
	
	/**
	 * Past x ±21000 the ball sinks linearly to z -3500 at ±25297: at x -23148, z is -3500 * 2148 /
	 * 4297 = -1749. At or beyond ±25297 it is clamped with no sideways speed. Before any pin is
	 * hit and within 120 inches of the head pin, the loop moves a projected y by one step's
	 * displacement until no standing pin has y below it, then sets allSettled.
	 */
	final void updateBallPhysics(long time, long step)
	{
		
		if (pinMotion[0].x < -21000L)
		{
			if (pinMotion[0].x <= -25297L)
			{
				pinMotion[0].x = -25297L;
				pinMotion[0].z = -3500L;
				velocities[0].x = 0L;
			}
			else
			{
				pinMotion[0].z = (-3500L * (-21000L - pinMotion[0].x) / 4297L);
			}
		}
		else if (pinMotion[0].x > 21000L)
		{
			if (pinMotion[0].x >= 25297L)
			{
				pinMotion[0].x = 25297L;
				pinMotion[0].z = -3500L;
				velocities[0].x = 0L;
			}
			else
			{
				pinMotion[0].z = (-3500L * (pinMotion[0].x - 21000L) / 4297L);
			}
		}
		
		if (!anyCollision)
		{
			if (!allSettled)
			{
				if (pinMotion[0].y < 120000L)
				{			
					long newVY = 0L;
					long y = pinMotion[0].y;
					long finalPos = 0L;
					long anticipatedVel = 0L;
					long vel = velocities[0].y;
					vel *= time;
					vel /= 1000L;
					long z = 0L;
					while (!allSettled)
					{
						y += vel;
						boolean clearLane = true;
						for (int i = 1; i < 11; i++)
						{
							if (anyCollision) {
								break;
							}
							if ((!pinKnocked[i]) && (pinMotion[i].y - y < 0L)) {
								clearLane = false;
							}
						}
						if (clearLane) {
							allSettled = true;
						}
					}
				}
			}
		}
	}

	// Curves the ball sideways while spin remains
	final void applySpin(long time)
	{
		// Works only while the ball is within inBounds. Each step adds a curve term, signed like
		// spin, to x velocity and takes it from spin: 160 per 256 ms within 120 inches of the head
		// pin, 8 further back. With 100 ms steps near the pins the term is 62, so spin 320 falls
		// to 258, 196, 134, 72, 10, then 0; that last step still adds the full 62.
		if ((inBounds(pinMotion[0])) && (this.spin != 0L))
		{
			long spinDecay;
			if (pinMotion[0].y < 120000L) {
				spinDecay = 160L;
			} else {
				spinDecay = 8L;
			}
			if (this.spin < 0L) {
				spinDecay = -spinDecay;
			}
			spinDecay = spinDecay * time / 256L;
			velocities[0].x += spinDecay;
			if (this.spin * (this.spin - spinDecay) < 0L)
			{
				this.spin = 0L;
			}
			else
			{
				this.spin -= spinDecay;
			}
		}
	}
	
	/**
	 * A square test, |dx| and |dy| both under radius, against standing pins only. The hit pin's
	 * velocity is the separation, x away from the hitter and y always negative, toward the back of
	 * the deck; the hitter's velocity is unchanged. Its tilt axis gets x 10 and a random y of 0 to
	 * 2, signed by the x direction.
	 */
	final void checkPinCollision(int p1, int p2, long radius)
	{
		if ((!pinKnocked[p2]))
		{
			long x = Math.abs(pinMotion[p2].x - pinMotion[p1].x);
			long y = Math.abs(pinMotion[p2].y - pinMotion[p1].y);
			if ((x < radius) && (y < radius))
			{
				if (!anyCollision)
				{
					anyCollision = true;
					SoundManager.instance.play(SoundManager.PINS_SOUND);
				}
				pinKnocked[p2] = true;
				velocities[p2].x = (pinMotion[p2].x - pinMotion[p1].x);
				velocities[p2].y = (-Math.abs(pinMotion[p2].y - pinMotion[p1].y));
				pinMotion[p2].axisX = 10L;
				pinMotion[p2].axisY = (velocities[p2].x < 0L ? -this.random.nextInt(3) : this.random.nextInt(3));
			}
		}

	}

	/**
	 * A body more than 50 inches behind the head pin stops and drops to z -17, which renderScene
	 * hides. One outside ±25297 stops sideways and loses its y tilt; its float z of 2375 keeps it
	 * above the hide limit.
	 */
	final void settlePin(int pinIndex)
	{
		if (pinMotion[pinIndex].y < -50000L)
		{
			pinMotion[pinIndex].z = -17000L;
			pinPositions[pinIndex].z = -17.0F;

			velocities[pinIndex].x = 0L;
			velocities[pinIndex].y = 0L;
		}
		else
		{
			if (Math.abs(pinMotion[pinIndex].x) > 25297L)
			{
				velocities[pinIndex].x = 0L;
				pinMotion[pinIndex].axisY = 0L;
				pinPositions[pinIndex].z = 2375.0F;
			}
		}
	}

	/**
	 * Adds 10 degrees of tilt per step, in thousandths of a degree, up to 90, so a pin lies flat
	 * after 9 steps.
	 */
	final void spinPin(int pinIndex)
	{
		pinMotion[pinIndex].angle += 10000L;
		if (pinMotion[pinIndex].angle >= 90000L) {
			pinMotion[pinIndex].angle = 90000L;
		}
	}
	
	

	
	/**
	 * One step of stepTime ms. Every body moves by its velocity; only moving bodies, the rolling
	 * ball and knocked pins, test collisions, settle and tilt. The ball tests all ten pins, pins 1
	 * to 6 test fixed pins in the rows behind them, and pins 7 to 10 test none. Moving pins never
	 * slow; only settlePin stops them.
	 */
	final void stepPhysics()
	{
		long t = 18L * this.stepTime;
		for (int i = 0; i < 11; i++)
		{
			this.pinMotion[i].x += this.velocities[i].x * t / 1000L;
			this.pinMotion[i].y += this.velocities[i].y * t / 1000L;
			if (this.pinKnocked[i]) {
				// Pins test with 7125, 7.125 inches, the ball with 6672.
				long collideDiameter = i > 0 ? 7125L : 6672L;
				switch (i)
				{
					case 0:
						applySpin(this.stepTime);
						updateBallPhysics(t, this.stepTime);
						for (int j = 1; j < 11; j++) {
							checkPinCollision(0, j, collideDiameter);
						}
						break;
					case 1:
						checkPinCollision(1, 2, collideDiameter);
						checkPinCollision(1, 3, collideDiameter);
						checkPinCollision(1, 4, collideDiameter);
						checkPinCollision(1, 5, collideDiameter);
						checkPinCollision(1, 6, collideDiameter);
						break;
					case 2:
						checkPinCollision(2, 4, collideDiameter);
						checkPinCollision(2, 5, collideDiameter);
						checkPinCollision(2, 7, collideDiameter);
						checkPinCollision(2, 8, collideDiameter);
						checkPinCollision(2, 9, collideDiameter);
						break;
					case 3:
						checkPinCollision(3, 5, collideDiameter);
						checkPinCollision(3, 6, collideDiameter);
						checkPinCollision(3, 8, collideDiameter);
						checkPinCollision(3, 9, collideDiameter);
						checkPinCollision(3, 10, collideDiameter);
						break;
					case 4:
						checkPinCollision(4, 7, collideDiameter);
						checkPinCollision(4, 8, collideDiameter);
						checkPinCollision(4, 9, collideDiameter);
						checkPinCollision(4, 10, collideDiameter);
						break;
					case 5:
						checkPinCollision(5, 7, collideDiameter);
						checkPinCollision(5, 8, collideDiameter);
						checkPinCollision(5, 9, collideDiameter);
						checkPinCollision(5, 10, collideDiameter);
						break;
					case 6:
						checkPinCollision(6, 7, collideDiameter);
						checkPinCollision(6, 8, collideDiameter);
						checkPinCollision(6, 9, collideDiameter);
						checkPinCollision(6, 10, collideDiameter);
						break;
				}
				settlePin(i);
				if (i > 0) {
					spinPin(i);
				}
			}
		}
		// bumpers on the easiest difficulty
		if ((OptionsScreen2.difficultyIndex == 0) && (this.pinMotion[0].y > 0L) && (((this.pinMotion[0].x < -19000L) && (this.velocities[0].x < 0L)) || ((this.pinMotion[0].x > 19000L) && (this.velocities[0].x > 0L))))
		{
			// A ball short of the head pin, beyond 19 inches from centre and heading outward, is
			// turned back and loses its spin.
			this.velocities[0].x *= -1L;
			this.spin = 0L;
		}
		// Marks the first step with the ball at or past the head pin row, starting the wait in
		// isReady.
		if ((this.rolling) && (this.strikeTime == 0L) && (this.pinMotion[0].y <= 0L))
		{
			this.strikeTime = this.now;
		}
	}
	
	/**
	 * Racks the pins in a triangle 12 inches apart with rows 10.3923 inches (12 * sin 60°) apart,
	 * in float inches and fixed thousandths, so (6000, -10392) is pin 3. standing needs at least
	 * 10 entries; a false entry i-1 marks pin i knocked, parks it 8 rows back at y -83136 and
	 * hides it, so stepPhysics settles it out of sight. Tilts and speeds are cleared and the ball
	 * waits for releaseBall.
	 */
	public final void resetPins(boolean[] standing)
	{
		float x0 = 0.0F; float y0 = 0.0F;
		float xSep = 12.0F; float ySep = 10.3923F;
		this.rolling = false;
		for (int i = 0; i < 11; i++)
		{
			this.pinPositions[i].z = (0.0F);
			this.velocities[i].x = (0L);
			this.velocities[i].y = (0L);
			this.pinMotion[i].z = (0L);
		}

		this.pinPositions[1].x = (x0 + 0.0F * xSep);
		this.pinPositions[1].y = (y0 - 0.0F * ySep);
		this.pinPositions[2].x = (x0 - 0.5F * xSep);
		this.pinPositions[2].y = (y0 - 1.0F * ySep);
		this.pinPositions[3].x = (x0 + 0.5F * xSep);
		this.pinPositions[3].y = (y0 - 1.0F * ySep);
		this.pinPositions[4].x = (x0 - 1.0F * xSep);
		this.pinPositions[4].y = (y0 - 2.0F * ySep);
		this.pinPositions[5].x = (x0 + 0.0F * xSep);
		this.pinPositions[5].y = (y0 - 2.0F * ySep);
		this.pinPositions[6].x = (x0 + 1.0F * xSep);
		this.pinPositions[6].y = (y0 - 2.0F * ySep);
		this.pinPositions[7].x = (x0 - 1.5F * xSep);
		this.pinPositions[7].y = (y0 - 3.0F * ySep);
		this.pinPositions[8].x = (x0 - 0.5F * xSep);
		this.pinPositions[8].y = (y0 - 3.0F * ySep);
		this.pinPositions[9].x = (x0 + 0.5F * xSep);
		this.pinPositions[9].y = (y0 - 3.0F * ySep);
		this.pinPositions[10].x = (x0 + 1.5F * xSep);
		this.pinPositions[10].y = (y0 - 3.0F * ySep);

		this.pinMotion[1].x = 0L;
		this.pinMotion[1].y = 0L;
		this.pinMotion[2].x = -6000L;
		this.pinMotion[2].y = -10392L;
		this.pinMotion[3].x = 6000L;
		this.pinMotion[3].y = -10392L;
		this.pinMotion[4].x = -12000L;
		this.pinMotion[4].y = -20784L;
		this.pinMotion[5].x = 0L;
		this.pinMotion[5].y = -20784L;
		this.pinMotion[6].x = 12000L;
		this.pinMotion[6].y = -20784L;
		this.pinMotion[7].x = -18000L;
		this.pinMotion[7].y = -31176L;
		this.pinMotion[8].x = -6000L;
		this.pinMotion[8].y = -31176L;
		this.pinMotion[9].x = 6000L;
		this.pinMotion[9].y = -31176L;
		this.pinMotion[10].x = 18000L;
		this.pinMotion[10].y = -31176L;

		for (int i = 1; i < 11; i++)
		{
			this.pinKnocked[i] = (!standing[(i - 1)]);
			if (this.pinKnocked[i])
			{
				this.pinPositions[i].x = x0;
				this.pinPositions[i].y = (y0 - 8.0F * ySep);
				this.pinPositions[i].z = 0.0F;
				this.pinMotion[i].z = 0L;
				this.pinMotion[i].x = 0L;
				this.pinMotion[i].y = -83136L;
			}
			this.pinNodes[i].setRenderingEnable(!this.pinKnocked[i]);
			
			this.spins[i] = 0;
			this.pinPositions[i].angle = 0.0F;
			this.pinPositions[i].axisX = 0.0F;
			this.pinPositions[i].axisY = 1.0F;
			this.pinMotion[i].angle = 0L;
			this.pinMotion[i].axisX = 0L;
			this.pinMotion[i].axisY = 1000L;
			this.pinNodes[i].setOrientation(this.pinPositions[i].angle, -this.pinPositions[i].axisX, this.pinPositions[i].axisY, 0.0F);
		}
		this.pinKnocked[0] = false;
		this.spins[0] = 0;
		this.allSettled = false;
	}
    
}
