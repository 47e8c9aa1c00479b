/*
 * Runs a one- or two-player bowling game: it scores each throw into the bowlers' ScoreSets,
 * decides the next bowler, ball and frame, and draws either the thrower's reaction animation or
 * the scorecard. Control enters through onSelect, where state 22 means a throw has finished. Pins
 * are counted from pinsDown, which is shared with the lane scene and the shot screens; scoreThrow
 * records the count, and the next screens are pushed. In ScoreSet, firstScore -2 marks a strike,
 * secondScore -1 a spare, -3 a throw not yet made, and thirdScore the running total.
 */
package bowling;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import privetia.animation.TrackListener;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;
import se.BitmapFontText;

public final class BowlingGameScreen extends BaseScreen implements TrackListener {
	public int currentFrame = 0;
	public static int currentBowler = 0;
	public static BowlingGameScreen instance;
	public static Bowler[] bowlers;
	public int ball = 0;
	/**
	 * Index of the bowler whose reaction animation is playing, or -1 when none is; while it is
	 * set, draw shows the lane.
	 */
	public int animBowler = -1;
	public long animStartTime;
	/**
	 * One entry per pin. A new rack sets every entry true, and the count of false entries is the
	 * number scored in the frame so far.
	 */
	public boolean[] pinsDown;
	protected LaneScene scene = null;
	private static final Font scoreFont = GameResources.bodyFont;
	private static final int cellHeight = BitmapFontText.FONT.cellHeight;
	private boolean fitsLayout;
	private int topY;
	private Image flashImage = null;
	
	protected BowlingGame game;
	
	/**
	 * There are 5 rows for one bowler and 7 for two. If the logo plus a 5-pixel gap does not fit
	 * above the rows, only the scoreboard is drawn. For example, with height 320, cellHeight 16,
	 * one bowler and a logo 60 high, layoutHeight goes from 240 to 175, giving topY = 320 - 80 -
	 * 87 - 1 = 152.
	 */
	public BowlingGameScreen(Bowler bowler1, Bowler bowler2, BowlingGame game) {
		super(21,false);
		instance = this;
		if(NullScreen.instance != null){
			NullScreen.instance = null;
		}
		currentBowler = 0;//reset current bowler also
					
		bowlers = new Bowler[2];
		bowlers[0] = bowler1;
		bowlers[1] = bowler2;
		pinsDown = new boolean[10];
		
		this.game = game;
		
		//check layout
		int cellCount = (bowler2 == null) ? 5 : 7;
		int y1 = cellCount * cellHeight;
		int layoutHeight = ScreenSize.height - cellCount * cellHeight;
		
		tBowlingMidlet.loadLogo();
		int logoHeight = tBowlingMidlet.logoBottom(0);
		
		if(logoHeight + 5 > layoutHeight) {
			//only draw the scoreboard
			fitsLayout = false;
			topY = layoutHeight / 2;
		} else {
			fitsLayout = true;
			layoutHeight -= logoHeight + 5;
			
			if(layoutHeight < 3) {
				topY = ScreenSize.height - y1 - 1;
			} else {
				topY = ScreenSize.height - y1 - layoutHeight / 2 - 1;
			}
		}
	}

	/**
	 * Counts down only while the command bar is closed and no animation plays, and always reports
	 * not ready.
	 */
	public final boolean isReady() {
		// Keep counting down until we're being removed
		if (!commandBarActive && animBowler < 0) {
			countdown--;
		}
		if (countdown < 0) {
			countdown = 0;
		}
		return false;
	}
	
	/**
	 * States 22 and 23 show this screen and return true; any other state returns false with
	 * countdown 0. Unless the game is over, the control screen, the lane scene and this screen are
	 * pushed in that order.
	 */
	public final boolean onSelect(int state) {
		flashImage = null;
		System.gc();
				
		this.screenId = state;
		int scene = -1;

		if ( state == 22 ) {
			//animate the bowler who just threw
			animBowler = currentBowler;
		}
		if (this.scene == null) {
			this.scene = new LaneScene(bowlers[0],bowlers[1]);
		}
		
		//check mode
		if(bowlers[1] != null){
			// A second bowler in mode 0 is dropped for the rest of the game.
			if(bowlers[1].mode == 0){
				bowlers[1] = null;
			}
		}
				
		if ( state == 22) {
			// The rack is reset only for a new frame, so on a second ball this count is the
			// frame's total rather than that ball's.
			int pinsStanding = 0;
			for (int i = 0; i < 10; i++) {
				if (!pinsDown[i]) {
					pinsStanding++;
					}
				}
				
			scene = scoreThrow(pinsStanding);
			
			try {
				// A count of ten means the rack is clear: the strike image is used if the first
				// ball was a strike, and the spare image otherwise. Any other count plays no
				// reaction.
				if (pinsStanding==10) {
					if (bowlers[currentBowler].frames[currentFrame].firstScore != -2) {
						flashImage = Image.createImage("/spare.png");
					} else {
						flashImage = Image.createImage("/strike.png");
					}
					scene = 2;
				} else {
					scene = -1;
				}
			} catch(IOException ex) {
				// No image, just display nothing
				flashImage = null;
			}
			
			// After a tenth-frame spare, one bonus ball ends the frame; after a tenth-frame
			// strike, it ends once frames[10] has a second ball.
			if (currentFrame == 10) {
				//end of game
				boolean isFinished = false;
				if (bowlers[currentBowler].frames[9].secondScore == -1) {
					//tenth frame was a spare
					
					isFinished = true;
				}
				if (bowlers[currentBowler].frames[9].firstScore == -2) {
					isFinished = (bowlers[currentBowler].frames[10].secondScore != -3);
				}				
																	
				if (isFinished) {
					// With two bowlers, bowler 0 finishing hands the tenth frame to bowler 1 at
					// index 9; otherwise frame 11 marks game over.
					if ((currentBowler == 0) && (bowlers[1] != null)) {
						currentBowler = 1;
						currentFrame = 9;
						ball = 0;
					} else {
						currentFrame = 11;
					}
				} else {
					//reset pins
					ball = 1;
					// A strike on the first bonus ball sets up a fresh rack for the second bonus
					// ball.
					if (pinsStanding == 10) {
						for (int i = 0; i < 10; i++) {
							pinsDown[i] = true;
						}
					}
				}
				
			} else 
				if ((currentFrame == 9) && (pinsStanding == 10)) {
					// A strike or spare in frame 9 moves play to the bonus frame 10 with ball 0.
					currentFrame++;
					ball = 0;
				} else {
				
					// A second ball follows only a first ball that left pins standing. After that,
					// bowler 0 passes to bowler 1, and bowler 1 or a lone bowler starts the next
					// frame; passing frame 9 ends the game.
					if (ball < 1 && pinsStanding != 10) {
						ball = 1;
					} else {
						//next turn
						ball = 0;
						if (currentBowler != 1 && bowlers[1] != null) {
							currentBowler = 1;
						} else {
							currentBowler = 0;
							//new frame
							currentFrame++;
							if (currentFrame > 9) {
								currentFrame = 11;
							}
						}
					}
				}
		}
		
		if (currentFrame < 11) {
			
			if (ball==0) {
				for (int i = 0; i < 10; i++) {
					pinsDown[i] = true;
				}
			}

			bowlers[currentBowler].reset();
			this.scene.begin(bowlers[currentBowler],pinsDown,(bowlers[currentBowler].mode==2));
			if(bowlers[currentBowler].mode == 2){
				tBowlingMidlet.game.pushScreen(24,new BowlerControl(bowlers[currentBowler],this.scene));
			}else{
				tBowlingMidlet.game.pushScreen(3,new ShotPlanner(bowlers[currentBowler],ball==0,pinsDown,this.scene));
			}
			
			tBowlingMidlet.game.pushScreen(25,this.scene);
			tBowlingMidlet.game.pushScreen(22, this);
		} else {
			//game over
			//log high score
			int score = bowlers[0].frames[9].thirdScore;

			// The best score is raised, from bowler 0's total, only with a lone bowler or a mode 1
			// second bowler.
			if(bowlers[1] == null || bowlers[1].mode == 1){
				SaveManager.raiseBest(OptionsScreen2.difficultyIndex, score);
			}
						
			tBowlingMidlet.game.pushScreen(4,new MainMenu2(4));
		}
		
		if (state == 22 || state == 23) {
			//need to play animation here
			if (scene < 0) {
				// With no reaction for this throw, the thrower's model is hidden and animation
				// mode ends.
				if (animBowler >= 0) {
					bowlers[animBowler].root.setRenderingEnable(false);//hides the bowler model
					animBowler = -1;
				}
			}
			if (state == 22 && animBowler >= 0) {
				animStartTime = BowlingCanvas.currentTime();
				bowlers[animBowler].reset();
				bowlers[animBowler].setAnimationSpeed(scene, (scene > 2) ? 1.0f : 0.5f);
				bowlers[animBowler].play(scene, this);
				bowlers[animBowler].animateFrame(0);
				this.scene.selectCamera(7);
			}
			
			tBowlingMidlet.loadLogo();
			countdown = 44;
			return true;
		} else {
			countdown = 0;//don't show score screen
			return false;
		}

		
	}
	
	
	public final void releaseModels() {
		if(LaneScene.world != null){
			for(int i = 0; i < 2; i++){
				if(bowlers[i] != null){
					bowlers[i].removeFrom(LaneScene.world);
				}
			}
		}
	}
	
	/**
	 * Once the game is over, the models leave the world and the static instance is cleared; the
	 * flash image is dropped on every call.
	 */
	public final void update() {
		if(currentFrame >= 11){
			releaseModels();
			instance = null;
		}
		
		flashImage = null;
		
		// release memory
		System.gc();
	}
	
	/**
	 * Shifts the animation start forward by the paused time so the animation resumes where it
	 * stopped; this is skipped while the command bar is open.
	 */
	public final void unpause(long now, boolean resume) {
		super.unpause(now, resume);
		
		if(animBowler >= 0){
			if(!commandBarActive){
				animStartTime += (now - timestamp);
			}
		}
	}
	
	/**
	 * Takes the frame's cumulative pin count and writes scores and running totals, including
	 * bonuses added back into earlier frames. It returns scene 2 for a strike or spare, 3 for low
	 * counts, splits or a missed second ball, and -1 otherwise.
	 */
	private final int scoreThrow(final int pinsKnocked) {
		int scene = -1;
		
		if (ball == 0) {
			//first ball
			bowlers[currentBowler].frames[currentFrame].secondScore = -3;
			if (pinsKnocked == 10) {
				bowlers[currentBowler].frames[currentFrame].firstScore = -2;
				scene = 2;
			} else if (pinsKnocked < 3){
				scene = 3;
				bowlers[currentBowler].frames[currentFrame].firstScore = pinsKnocked;
			} else {
				bowlers[currentBowler].frames[currentFrame].firstScore = pinsKnocked;
			}
			
			//check for splits
			if (pinsKnocked >= 7) {
				// With seven or more down, the throw counts as a split when entry 3 or 6 and entry
				// 9 or 5 are still standing.
				if ((pinsDown[3] || pinsDown[6]) && (pinsDown[9] || pinsDown[5])) {
					scene = 3;
				}
			}
			

			if (currentFrame > 0) {
				// For example, with strikes in frames 0 and 1 followed by a 7, frame 1 becomes 30
				// + 7 + 7 = 44, because it also carries frame 0's bonus. Frame 0 becomes 20 + 7 =
				// 27, and frame 2 starts at 44 + 7 = 51.
				if (bowlers[currentBowler].frames[currentFrame-1].secondScore == -1) { //last frame was a spare
					bowlers[currentBowler].frames[currentFrame-1].thirdScore += pinsKnocked;
				} else if (bowlers[currentBowler].frames[currentFrame-1].firstScore == -2) { //last frame was a strike
					bowlers[currentBowler].frames[currentFrame-1].thirdScore += pinsKnocked;
										
					if (currentFrame > 1) {
						if (bowlers[currentBowler].frames[currentFrame-2].firstScore == -2) {//we need to check the two scores before this one
							bowlers[currentBowler].frames[currentFrame-2].thirdScore += pinsKnocked;
							bowlers[currentBowler].frames[currentFrame-1].thirdScore += pinsKnocked;
						}
					}
				}
				bowlers[currentBowler].frames[currentFrame].thirdScore = bowlers[currentBowler].frames[currentFrame-1].thirdScore + pinsKnocked;
			} else {
				bowlers[currentBowler].frames[currentFrame].thirdScore = pinsKnocked;
			}
			
		}else {
			//second ball or bonus throw
			int pinsKnockedThisBall = pinsKnocked;
			// The count is cumulative, so the first ball is subtracted; a strike's -2 or a first
			// ball of 0 is not. For example, 6 followed by a total of 9 gives 3 for this ball.
			if (bowlers[currentBowler].frames[currentFrame].firstScore > 0) {
				pinsKnockedThisBall -= bowlers[currentBowler].frames[currentFrame].firstScore;
			}
			
			if (pinsKnocked == 10) {
				
				//spare
				if (pinsKnockedThisBall >= 4) {
					scene = 2;
				} else {
					scene = 2;
				}
				bowlers[currentBowler].frames[currentFrame].secondScore = -1;
				// In the bonus frame after a bonus strike, a full fresh rack counts as 10 and is
				// recorded as a strike.
				if ((currentFrame > 9) && (bowlers[currentBowler].frames[currentFrame].firstScore == -2)) {
					pinsKnockedThisBall = 10;
					bowlers[currentBowler].frames[currentFrame].secondScore = -2;
				}
				
			} else {
				if (pinsKnocked < 3) {
					scene = 3;
				} else if (pinsKnockedThisBall == 0) {
					scene = 3;
				}
				bowlers[currentBowler].frames[currentFrame].secondScore = pinsKnockedThisBall;
			}
			
			
			// A strike in the previous frame adds this ball to that frame's total and also carries
			// it into this frame's total.
			if (currentFrame > 0) {
				if (bowlers[currentBowler].frames[currentFrame-1].firstScore == -2) {
					bowlers[currentBowler].frames[currentFrame-1].thirdScore += pinsKnockedThisBall;
					bowlers[currentBowler].frames[currentFrame].thirdScore += pinsKnockedThisBall;
				}
			}
			bowlers[currentBowler].frames[currentFrame].thirdScore += pinsKnockedThisBall;
		}
		
		return scene;
	}
	
	/**
	 * While animating, an open command bar only re-renders the world without advancing time.
	 * Otherwise the bowler is animated to the time since animStartTime, and the flash image shows
	 * during the first half of each second.
	 */
	public final void draw(final Graphics g) {
		if(animBowler >= 0){
			long now = BowlingCanvas.currentTime();
						
			if(commandBarActive){
				if(LaneScene.world != null && scene.graphics3D != null){
					Graphics3D graphics3D = scene.graphics3D;
					
					try{
						graphics3D.bindTarget(g);
						
						graphics3D.render(LaneScene.world);
					}finally{
						graphics3D.releaseTarget();
					}
				}
			}else{
				int milis = (int)(now - animStartTime);
				
				scene.renderScene(g,now);
				bowlers[animBowler].animateFrame(milis);
			}
			
			tBowlingMidlet.drawBottomBar(g);
			
			if(flashImage!= null && (now % 1000) < 500){
				int imageX = (ScreenSize.width - flashImage.getWidth()) / 2;
				int imageY = (ScreenSize.height - flashImage.getHeight()) / 2;
				
				g.drawImage(flashImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
			}
			
			return;
		}
		
		final int screenWidth = ScreenSize.width;
		final int screenHeight = ScreenSize.height;
		
		//fill with black
		g.setColor(0x000000);
		g.fillRect(0,0,screenWidth,screenHeight);
		
		if(this.fitsLayout) {
			//draw the logo
			tBowlingMidlet.drawLogo(g,2);
		}
		
		// Each frame cell is 23 pixels wide. For example, width 176 gives 175 / 23 = 7 columns,
		// and 9 or more columns become the full 10.
		int	columns = (screenWidth - 1) / 23;
		int boxWidth, boxLeft;
		int frameIndex, firstFrame;
		
		int[] table = {topY, topY + (cellHeight * 2)};
		firstFrame = 0;
		frameIndex = this.currentFrame;
		
		if(columns >= 9){
			columns = 10;
		}
		
		if ( this.currentFrame > 9 ) {
			frameIndex = 9;
			if (this.currentFrame >= 11) {
				//end of game text
				String endText = StringTable.get(154);
				g.setColor(0xffffff);
				BitmapFontText.drawString(g,BitmapFontText.FONT,endText,ScreenSize.width / 2,table[0] - cellHeight - cellHeight / 2 + 0,Graphics.TOP|Graphics.HCENTER);
			}
		}
		
		// The window scrolls so it ends at the current frame; for example, frame 8 with 7 columns
		// shows frames 2 to 8. While bowler 0's current frame has no positive total, the window
		// ends one frame earlier.
		if(frameIndex >= columns){
			firstFrame = (frameIndex - columns + 1);
			
			if(currentBowler == 0){
				
				if(bowlers[currentBowler].frames[frameIndex].thirdScore <= 0){
					--frameIndex;
					
					--firstFrame;
				}
			}
			
			if(firstFrame < 0)
				firstFrame = 0;
		}
		
		boxWidth = columns * 23;
		boxLeft = (screenWidth - boxWidth) / 2;

		g.setColor(0x333333);
		g.fillRect(boxLeft,table[0] - 1,boxWidth,cellHeight * (bowlers[1] == null ? 3 : 5) + 2);
		g.setColor(0xaaaaaa);
		g.drawRect(boxLeft,table[0] - 1,boxWidth,cellHeight + 1);
		for (int i = 1; i <= columns; ++i) {
			int w = 23 * i;
			
			if(w >= screenWidth){
				w = screenWidth - 1;
			}

			g.drawRect(boxLeft,table[0] - 1,w,cellHeight * 3 + 2);
			if ( bowlers[1] != null) {
				g.drawRect(boxLeft,table[0] - 1,w,cellHeight * 5 + 3);
			}
		}
		
		g.setColor(0xffffff);
		for ( int i = firstFrame; i <= frameIndex; ++i ) {
			g.setFont( GameResources.labelFont );
			
			BitmapFontText.drawString(g,BitmapFontText.FONT,new Long(i + 1).toString(),boxLeft + 11,table[0] + 1,Graphics.TOP|Graphics.HCENTER);
			
			for ( int k = 0; k < 2; ++k ) {

				if ( bowlers[k] != null ) {
					// tableFirst holds the ball marks and tableLast the running total, which stays
					// blank until the bonus balls it depends on are thrown.
					if ( bowlers[k].frames[i].thirdScore >= 0 ) {
						String tableFirst,tableLast = " ";
						
						// The tenth frame also shows the bonus balls from entry 10; for example, a
						// strike, then a 7, then a spare shows X7/.
						if ( i == 9 && bowlers[k].frames[i].firstScore == -2 ) {
							tableFirst = "X";
							if ( bowlers[k].frames[10].firstScore == -2 ) {
								tableFirst+="X";
								if ( bowlers[k].frames[10].secondScore == -2 ) {
									tableFirst+="X";
									tableLast = new Long(bowlers[k].frames[i].thirdScore).toString();
								} else if ( bowlers[k].frames[10].secondScore != -3 ) {
									tableFirst+= new Long(bowlers[k].frames[10].secondScore).toString();
									tableLast = new Long(bowlers[k].frames[i].thirdScore).toString();
								}
							} else if ( bowlers[k].frames[10].firstScore != -3 ) {
								tableFirst+= new Long(bowlers[k].frames[10].firstScore).toString();
								if ( bowlers[k].frames[10].secondScore == -1 ) {
									tableFirst+="/";
									tableLast = new Long(bowlers[k].frames[i].thirdScore).toString();
								} else if ( bowlers[k].frames[10].secondScore != -3 ) {
									tableFirst+= new Long(bowlers[k].frames[10].secondScore).toString();
									tableLast = new Long(bowlers[k].frames[i].thirdScore).toString();
								}
							}
						} else if ( i == 9 && bowlers[k].frames[i].secondScore == -1 ) {
							tableFirst = new Long(bowlers[k].frames[i].firstScore).toString()+"/";
							if ( bowlers[k].frames[10].firstScore == -2 ) {
								tableFirst+="X";
								tableLast = new Long(bowlers[k].frames[i].thirdScore).toString();
							} else if ( bowlers[k].frames[10].firstScore != -3 ) {
								tableFirst+= new Long(bowlers[k].frames[10].firstScore).toString();
								tableLast = new Long(bowlers[k].frames[i].thirdScore).toString();
							}
						} else if ( bowlers[k].frames[i].firstScore == -2 ) {
							tableFirst = "  X";
							// A strike's total appears once the next frame has a second ball or
							// the frame after it has a first ball.
							if ( (bowlers[k].frames[i+1].secondScore != -3) || (bowlers[k].frames[i+2].firstScore != -3) ) {
								tableLast = new Long(bowlers[k].frames[i].thirdScore).toString();
							}
						} else if ( bowlers[k].frames[i].secondScore == -1 ) {
							tableFirst = new Long(bowlers[k].frames[i].firstScore).toString()+" /";
							if ( bowlers[k].frames[i+1].firstScore != -3 ) {
								tableLast = new Long(bowlers[k].frames[i].thirdScore).toString();
							}
						} else if ( bowlers[k].frames[i].secondScore == -3 ) {
							tableFirst = new Long(bowlers[k].frames[i].firstScore).toString();
						} else {
							tableFirst = new Long(bowlers[k].frames[i].firstScore).toString()+" "+bowlers[k].frames[i].secondScore;
							tableLast = new Long(bowlers[k].frames[i].thirdScore).toString();
						}
	
						g.setFont( GameResources.labelFont );
						BitmapFontText.drawString(g,BitmapFontText.FONT,tableLast,boxLeft + 2,table[k] + 2 + cellHeight * 2 + k,Graphics.TOP|Graphics.LEFT);
						g.setFont(scoreFont);
						BitmapFontText.drawString(g,BitmapFontText.FONT,tableFirst,boxLeft + 1,table[k] + 2 + cellHeight + k,Graphics.TOP|Graphics.LEFT);
					}
				}
			}
			boxLeft+=23;
		}
		if ( currentFrame >= 11 ) {
			String message = null;
			// Messages depend on bowler 0's total. A lone bowler gets entry 155 above 200, 156
			// above 100, and 157 otherwise. Against a mode 1 bowler, a win or tie gets 155 above
			// 150, and a loss gets 156 above 200.
			if ( bowlers[1] == null || bowlers[1].mode == 0) {
				if ( bowlers[0].frames[9].thirdScore > 200 ) {
					message = StringTable.get(155);
				} else if ( bowlers[0].frames[9].thirdScore > 100 ) {
					message = StringTable.get(156);
				} else {
					message = StringTable.get(157);
				}
			} else if (bowlers[1].mode == 1) {
				if ( bowlers[0].frames[9].thirdScore >= bowlers[1].frames[9].thirdScore ) {
					if (bowlers[0].frames[9].thirdScore > 150) {
						message = StringTable.get(155);
					}else{
						message = StringTable.get(156);
					}
				} else {
					if (bowlers[0].frames[9].thirdScore > 200) {
						message = StringTable.get(156);
					} else {
						message = StringTable.get(157);
					}
				}
			}
			
			if(message != null) {
				BitmapFontText.drawString(g,BitmapFontText.FONT,message,screenWidth >> 1,(table[0] + cellHeight * 4 + 4) + (bowlers[1] == null ? 0 : cellHeight * 2 + 2),Graphics.TOP|Graphics.HCENTER);
			}
		}

		tBowlingMidlet.drawFooter(g,0,7);
	}
	
	
	
	public final void onRepeat(int time) {
	}
	
	private int countdown;

	@Override
	public void onTrackEnd(int time) {
		// Ends animation mode: the thrower is hidden, and draw returns to the scorecard while
		// isReady resumes the countdown.
		bowlers[animBowler].root.setRenderingEnable(false);//hides the bowler model
		animBowler = -1;
	}

	@Override
	public boolean onKey(int keyCode) {
		if((keyCode & 0x2100) != 0){
			if(animBowler < 0){
				return true;
			}
		}
		
		if((keyCode & 0x8000) != 0){
			start(BowlingCanvas.currentTime(),false);
									
			return false;
		}
				
		return false;
	}
	
}
