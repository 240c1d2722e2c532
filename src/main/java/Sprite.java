/*
 * Enemy ships move along table-driven paths, fire spreads of shots and play explosions. spawn
 * loads a ship from the event row that canvas.waveTable picks for the current level and wave.
 * update, called once per tick, advances the animation and walks the ship's patternTable entry two
 * steps at a time, moving x and y and calling fire, which fills free slots of canvas.map. The type
 * field encodes the phase: -1 inactive, 0 to 99 a ship, 100 and up a counting explosion, and draw
 * picks its image from that range. The static patternLoopCount is shared by every sprite.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Sprite{

	// general values
	public int x, y;					// pos
	/**
	 * -1 means inactive, 0 to 99 is a ship type that indexes img_enemy and levelSpawnTable, 100 to
	 * 106 a single explosion and 200 to 206 a burst of pieces, both counted up by update.
	 */
	public int type;					// type
	/**
	 * Column 2 of the event row, added to the pattern's start x before any mirroring.
	 */
	public int xOffset;
	/**
	 * Number of extra times a hold entry (flag 0x400) repeats before the pattern moves on.
	 */
	public int holdCount;
	/**
	 * Read when a 100-range explosion ends: 0 removes the sprite, and any other value becomes the
	 * new ship type.
	 */
	public int dropType;

	/**
	 * Current step in the pattern; each patternTable entry pair spans two steps, so step 5 uses
	 * entries 4 and 5.
	 */
	public int state3;
	/**
	 * -1 outside a hold, otherwise the count of repeats done so far; the fire timing in update
	 * tests it against modulo values.
	 */
	public int subState;
	/**
	 * frameWidth is one frame of the horizontal strip, the image width divided by scale.
	 */
	public int frameWidth, frameHeight;
	public int frameHalfWidth, frameHalfHeight;

	/**
	 * Column 2 of levelSpawnTable; update only checks it on pattern 28.
	 */
	public int hits;
	/**
	 * Number of frames in the ship's strip; spawn also copies it into frameCount.
	 */
	public int scale;
	public int frameIndex;


	// state data
	public int state;					// state
	/**
	 * Counts down once per update; at zero the frame advances and it reloads to 3, or to 6 for
	 * type 9.
	 */
	public int timer;		 			// animation timer
	public int startFrame;				// start frame in current animation
	public int frameCount;				// frames in current animation
	/**
	 * Shared by all sprites, so wraps of pattern 23 by different ships add to one count.
	 */
	public static int patternLoopCount = 0;		// loop counter for pattern 23

	/**
	 * With timer 1 and frameCount 1, the first update reaches zero and wraps frameIndex straight
	 * back to 0.
	 */
	public Sprite(){
		x = y = 0;
		xOffset = 0;
		holdCount = 0;
		dropType = 0;
		state3 = 0;
		subState = 0;
		scale = 1;

		frameIndex = 0;

		state = 0;
		timer = 1;
		startFrame = 0;
		frameCount = 1;
	}


   
	// causes sprite to spawn
	public void spawn(SpaceHeroCanvas canvas,int wave,int row){

        // The event row is waveTable[level][wave] + row. Its columns are type, pattern (100 or more
        // means mirrored), x offset, holdCount and dropType. The pattern's entry 0 holds the start
        // position, with x biased by 128. For example, a low byte of 0x90 gives 16 + xOffset.
        xOffset = GameCanvas.eventTable[canvas.waveTable[canvas.gameLevel][wave] + row][2];
        x = (GameCanvas.patternTable[GameCanvas.eventTable[canvas.waveTable[canvas.gameLevel][wave] + row][1] < 100 ? GameCanvas.eventTable[canvas.waveTable[canvas.gameLevel][wave] + row][1] : GameCanvas.eventTable[canvas.waveTable[canvas.gameLevel][wave] + row][1] - 100][0] & 0xFF) - 128 + xOffset;
		// Entry 1 of the start pair is the start y, used without bias and never mirrored.
		y = GameCanvas.patternTable[GameCanvas.eventTable[canvas.waveTable[canvas.gameLevel][wave] + row][1] < 100 ? GameCanvas.eventTable[canvas.waveTable[canvas.gameLevel][wave] + row][1] : GameCanvas.eventTable[canvas.waveTable[canvas.gameLevel][wave] + row][1] - 100][1];
        type = GameCanvas.eventTable[canvas.waveTable[canvas.gameLevel][wave] + row][0]; holdCount = GameCanvas.eventTable[canvas.waveTable[canvas.gameLevel][wave] + row][3]; dropType = GameCanvas.eventTable[canvas.waveTable[canvas.gameLevel][wave] + row][4];
		// subState -1 lets the first hold entry begin counting from 0.
		state3 = 0; subState = -1;
		// Keeps the raw pattern value including the +100 marker; update strips it for lookups and
		// tests it to flip x moves.
		state = GameCanvas.eventTable[canvas.waveTable[canvas.gameLevel][wave] + row][1]; //to change side
		// Mirror about the screen width, e.g. with m_width 128 a start x of 40 becomes 88.
		if(state >= 100)
			x = SpaceHeroCanvas.m_width - x;

		// levelSpawnTable[level][type] gives the frame count in column 1 and the hits in column 2.
		scale = canvas.levelSpawnTable[canvas.gameLevel][type][1];
		hits = canvas.levelSpawnTable[canvas.gameLevel][type][2];
        // The first frame change happens on the third update.
        timer = 3;

		// E.g. a 96-pixel strip with scale 3 gives 32-pixel frames and a half width of 16.
		frameWidth = canvas.img_enemy[type].getWidth() / scale;
		frameHeight = canvas.img_enemy[type].getHeight();
		frameHalfWidth = frameWidth / 2;
		frameHalfHeight = frameHeight / 2;
		startFrame = 0;
		frameIndex = startFrame;
		frameCount = scale;
	}

	// causes sprite to fire a shot
	public void fire(SpaceHeroCanvas canvas) {
		// Local state counts the shots placed in this call and hides the field of the same name;
		// air does the same for type 8.
		int state = 0;
		int air = 0;

		// Scans the 35 shot slots, where a health of -1 marks a free one; each placed shot takes
		// the next free slot, so a spread gets fewer shots when slots run out.
		for (int i = 0; i < 35; i++) {
	
			if (canvas.map[i].health == -1) { // valid slot for a new shot?
				// Health here is the shot kind, an index into shotTable and frameTable: type 3
				// gives 6, and type 0 gives 4 + (-1 % 5) = 3 because Java's remainder keeps the
				// sign.
				canvas.map[i].health = 4 + (type - 1) % 5;
				// shotTable columns are frame count (0), damage (1) and speed (2).
				canvas.map[i].speedY = GameCanvas.shotTable[canvas.map[i].health][2];	// set speed

				canvas.map[i].speedX = 0;
				canvas.map[i].posX = x;
				// The shot starts one speed step along y from the ship's centre.
				canvas.map[i].posY = y + canvas.map[i].speedY;
				canvas.map[i].frameCount = GameCanvas.shotTable[canvas.map[i].health][0];
				canvas.map[i].damage = GameCanvas.shotTable[canvas.map[i].health][1];

				// Only types 0, 2 and 8 fire spreads; any other type places one shot of the
				// default kind and returns.
				if (type == 0 || type == 2 || type == 8) {

					if (type == 0) {

						// For type 0, the shot's place in the seven-shot spread (state 0 to 6) and
						// the level pick its kind, speed and x offset; states 0 and 4 get opposite
						// sideways speeds or offsets.
						if(SpaceHeroCanvas.gameLevel == 0){
							if (state == 0 || state == 4) {	
								canvas.map[i].health = 9 + SpaceHeroCanvas.gameLevel;
								canvas.map[i].speedY = 5;
								if (state == 0)
									canvas.map[i].speedX = -2;
								else if (state == 4)
									canvas.map[i].speedX = 2;
							} else if (state == 1 || state == 3) {
								canvas.map[i].health = 5;
								canvas.map[i].speedY = 8; 
								if (state == 1)
									canvas.map[i].posX = x - 10;
								else if (state == 3)
									canvas.map[i].posX = x + 10;
							} else if (state == 2) { 
								canvas.map[i].health = 8; 
								canvas.map[i].speedY = 6;
							} else if (state == 5 || state == 6) {
								canvas.map[i].health = 4;
								canvas.map[i].speedY = 10;
								if (state == 5)
									canvas.map[i].posX = x - 25;
								else if (state == 6)
									canvas.map[i].posX = x + 25;
							}
						}
						else if(SpaceHeroCanvas.gameLevel == 1){
							if (state == 0 || state == 4) {	
								canvas.map[i].health = 5;
								canvas.map[i].speedY = 9;
								if (state == 0){
									canvas.map[i].posX = x - 18;
									canvas.map[i].speedX = -1;
								}
								else if (state == 4){
									canvas.map[i].posX = x + 18;
									canvas.map[i].speedX = 1;
								}
							} else if (state == 1 || state == 3) {
								canvas.map[i].health = 7;
								canvas.map[i].speedY = 7;
								if (state == 1)
									canvas.map[i].posX = x - 12;
								else if (state == 3)
									canvas.map[i].posX = x + 12;
							} else if (state == 2) { 
								canvas.map[i].health = 9 + SpaceHeroCanvas.gameLevel; 
								canvas.map[i].speedY = 8;
							} else if (state == 5 || state == 6) {
								canvas.map[i].health = 5;
								canvas.map[i].speedY = 10;
								if (state == 5)
									canvas.map[i].posX = x - 30;
								else if (state == 6)
									canvas.map[i].posX = x + 30;
							}
						}
						else if(SpaceHeroCanvas.gameLevel == 2){
							if (state == 0 || state == 4) {	
								canvas.map[i].health = 4;
								canvas.map[i].speedY = 8;
								if (state == 0){
									canvas.map[i].posX = x - 18;
									canvas.map[i].speedX = -1;
								}
								else if (state == 4){
									canvas.map[i].posX = x + 18;
									canvas.map[i].speedX = 1;
								}
							} else if (state == 1 || state == 3) {
								canvas.map[i].health = 6;
								canvas.map[i].speedY = 7;
								if (state == 1){
									canvas.map[i].posX = x - 11;
									canvas.map[i].speedX = -1;
								}
								else if (state == 3){
									canvas.map[i].posX = x + 11;
									canvas.map[i].speedX = 1;
								}

							} else if (state == 2) { 
								canvas.map[i].health = 9 + SpaceHeroCanvas.gameLevel; 
								canvas.map[i].speedY = 10;
							} else if (state == 5 || state == 6) {
								canvas.map[i].health = 6;
								canvas.map[i].speedY = 10;
								if (state == 5)
									canvas.map[i].posX = x - 35;
								else if (state == 6)
									canvas.map[i].posX = x + 35;
							}
						}
						// The kind may have changed above, so frame count and damage are looked up
						// again.
						canvas.map[i].frameCount = GameCanvas.shotTable[canvas.map[i].health][0];
						canvas.map[i].damage = GameCanvas.shotTable[canvas.map[i].health][1];

					} else if (type == 2) {
						// Type 2 keeps the default kind and speed; per level, state picks an x
						// offset, a sideways speed or zero damage.
						if(SpaceHeroCanvas.gameLevel == 0){
							if (state == 1)
								canvas.map[i].posX = x - 10;
							else if (state == 3)
								canvas.map[i].posX = x + 10;
							else if (state == 0 || state == 2 || state == 4) 
								canvas.map[i].damage = 0;

						}
						else if(SpaceHeroCanvas.gameLevel == 1){
							if (state == 1)
								canvas.map[i].speedX = -2;
							else if (state == 3)
								canvas.map[i].speedX = 2;
							else if (state == 0 || state == 4) 
								canvas.map[i].damage = 0;
						}
						else if((SpaceHeroCanvas.gameLevel == 2)){
							if (state == 0)
								canvas.map[i].speedX = -4;
							else if (state == 1)
								canvas.map[i].speedX = -2;
							else if (state == 3)
								canvas.map[i].speedX = 2;
							else if (state == 4) 
								canvas.map[i].speedX = 4;							
						}
					}
					else if (type == 8) {
						// Type 8 starts every shot as kind 9 plus the level.
						canvas.map[i].health = 9 + SpaceHeroCanvas.gameLevel;
						canvas.map[i].frameCount = GameCanvas.shotTable[canvas.map[i].health][0];
						canvas.map[i].damage = GameCanvas.shotTable[canvas.map[i].health][1];
		
						if(SpaceHeroCanvas.gameLevel == 0){
							canvas.map[i].speedY = 7;
							// air and state rise together for type 8, so air 0 and 4 are the first
							// and fifth shots, the second and fourth take the state branch, and
							// the third keeps kind 9 plus level at speed 7.
							if (air == 0)
								canvas.map[i].posX = x - 15;
							else if (air == 4)
								canvas.map[i].posX = x + 15;		
							else if (state == 1 || state == 3) {
								canvas.map[i].health = 6;
								canvas.map[i].speedY = 5;
								if (state == 1){
									canvas.map[i].posX = x - 11;
									canvas.map[i].speedX = -1;
								}
								else if (state == 3){
									canvas.map[i].posX = x + 11;
									canvas.map[i].speedX = 1;
								}
							} 
						}
						else if(SpaceHeroCanvas.gameLevel == 1){
							canvas.map[i].speedY = 7;
							if (air == 0){
								canvas.map[i].posX = x - 10;
								canvas.map[i].speedX = -1;
							}
							else if (air == 4){
								canvas.map[i].posX = x + 10;
								canvas.map[i].speedX = 1;
							}
							else if (state == 1 || state == 3) {
								canvas.map[i].health = 6;
								canvas.map[i].speedY = 6;
								if (state == 1){
									canvas.map[i].posX = x - 15;
									canvas.map[i].speedX = -1;
								}
								else if (state == 3){
									canvas.map[i].posX = x + 15;
									canvas.map[i].speedX = 1;
								}
							} 
						}
						else if(SpaceHeroCanvas.gameLevel == 2){
							canvas.map[i].speedY = 7;
							if (air == 0){
								canvas.map[i].posX = x - 7;
								canvas.map[i].speedX = -2;
							}
							else if (air == 4){
								canvas.map[i].posX = x + 7;
								canvas.map[i].speedX = 2;
							}
							else if (state == 1 || state == 3) {
								canvas.map[i].health = 6;
								canvas.map[i].speedY = 7;
								if (state == 1){
									canvas.map[i].posX = x - 20;
									canvas.map[i].speedX = -1;
								}
								else if (state == 3){
									canvas.map[i].posX = x + 20;
									canvas.map[i].speedX = 1;
								}
							} 
						}
						canvas.map[i].frameCount = GameCanvas.shotTable[canvas.map[i].health][0];
						canvas.map[i].damage = GameCanvas.shotTable[canvas.map[i].health][1];
					}

				}
				// frameTable column 1 is the strip width and column 2 the height; e.g. a 24-pixel
				// strip of 3 frames gives width 8 and centre 4.
				canvas.map[i].trueWidth = (SpaceHeroCanvas.frameTable[canvas.map[i].health][1]) / canvas.map[i].frameCount;
				canvas.map[i].trueHeight = (SpaceHeroCanvas.frameTable[canvas.map[i].health][2]);
				canvas.map[i].centreX = canvas.map[i].trueWidth / 2;
				canvas.map[i].centreY = canvas.map[i].trueHeight / 2;

				// continue keeps scanning for the next free slot, so type 2 places 5 shots and
				// type 0 places 7.
				state++;
				if( ((type==2)&&(state<5)) || ((type==0)&&(state<7)) )
					continue;
				else if(type==8){
					
					// On every level, type 8 stops after its fifth shot.
					air++;
					if(SpaceHeroCanvas.gameLevel==0){
						if(air<5)
							continue;
					}
					else if(SpaceHeroCanvas.gameLevel==1){
						if(air<5)
							continue;
					}
					else if(SpaceHeroCanvas.gameLevel==2){
						if(air<5)
							continue;
					}
					return;
				}
				else
					return;
			}
		}
	}







	// updates sprite state.
	public void update(SpaceHeroCanvas canvas) {
		// if exploding, then just animate explosion
		if (type >= 100) {
			// One explosion frame per update, so 100 to 106 lasts seven updates.
			type++;
			if (type == 107) {
				// At the end, dropType 0 removes the sprite. Any other value turns it back into ship
				// type dropType on pattern 8.
				if(dropType == 0 && type != 9)
					type = -1;
				else{
					// else restore state to a real spaceship state
					type = dropType;
					// Pattern 8 with timer 200, so the restored ship holds its first frame for 200
					// updates.
					state = 8;
					timer = 200;

					// need to reset as these values were set for explosion
					scale = canvas.levelSpawnTable[canvas.gameLevel][type][1];
					hits = canvas.levelSpawnTable[canvas.gameLevel][type][2];
					frameWidth = canvas.img_enemy[type].getWidth() / scale;
					frameHeight = canvas.img_enemy[type].getHeight();
					frameHalfWidth = frameWidth / 2;
					frameHalfHeight = frameHeight / 2;
					// Random start frame 0 or 1; the animation wraps back to it, so frames below
					// it are not shown again.
					startFrame = Math.abs(new Random().nextInt()) % 2;
					frameIndex = startFrame;
					frameCount = scale;
				}
			} else if (type == 207)
				type = -1;
			return;
		} // end of if exploding

		// update spaceship animation by one frame
		timer--;
		// type >= 0 excludes inactive sprites; explosions have already returned above.
		if (timer == 0 && type >= 0 && type < 100) {
			frameIndex++;
			if (frameIndex >= frameCount)
				frameIndex = startFrame;

			if (type == 9) timer = 6;
			else timer = 3;
		}

		if (type >= 0) {

			this.state3++;
			int state = this.state;
			// Strip the mirror marker so state indexes patternTable.
			if(state >= 100)
				state = state - 100;
			// Past the last entry, pattern 23 jumps back to step 9 without moving this tick, and
			// on every tenth wrap (when the post-increment sees 9) a type 8 ship switches to
			// pattern 8; any other pattern removes the sprite.
			if (this.state3 >= GameCanvas.patternTable[state].length ) {
				if(state == 23){
					this.state3 = 9;
					if(patternLoopCount++ == 9){
						patternLoopCount = 0;
						if(type == 8){this.state = 8;}
					}
					return;
				}
				else{
					type = -1;
					return;
				}
			}


			// Tests the field with its marker, so only an unmirrored pattern 28 sets gameState 5.
			if((this.state == 28) && (hits <= 0)){
				canvas.gameState = 5;
			}	

			// decode object pattern: each entry spans two steps
			// bits 7-0 = signed move value (biased by 128), split over both steps
			// 0x200 = fire on the odd step
			// 0x400 = hold position and fire repeatedly

			int stateValue = this.state3;
			// Rounds the step down to even: steps 4 and 5 both use entry 4 (x byte and flags) and
			// entry 5 (y move).
			int control = stateValue / 2 * 2;
			int flag3 = GameCanvas.patternTable[state][control] & 0x600;

			// A hold repeats the current step holdCount times by undoing the increment, then resets
			// subState so the next hold starts fresh.
			if (flag3 == 0x400) {
				// While subState is below holdCount, each update undoes the step increment so
				// state3 stays put; when it reaches holdCount, subState returns to -1 and stepping
				// resumes.
				if (subState == -1)
					subState = 0;
				else if (subState < holdCount) {
					subState++;
					this.state3--;
				}
				else
					subState = -1;
			}

			if ((stateValue & 1) != 0) {
				// E.g. a byte of 0x8B gives 11, so odd steps move 11 / 2 = 5 and even steps the
				// remaining 6; 0x75 gives -11, split -5 and -6 because division truncates toward
				// zero.
				int flag1 = 	(  ( GameCanvas.patternTable[state][control] & 0xFF )  -128);	
               	        
				// Entry 0 is the start position already used by spawn, so it is never applied as a
				// move.
				if ((control != 0 ) &&
					(GameCanvas.patternTable[state][control] & 0x600) != 0x400) {
					// first half of the move, mirrored for sprites on the other side
					int opr = this.state < 100? ( flag1/2 ) : -(flag1/2);
					x += opr;
					// The y move is not mirrored; a y value of 7 is split 3 on the odd step and 4
					// on the even one.
					y += GameCanvas.patternTable[state][control + 1] / 2;
				}
			} else {
				int flag1 = 	(  ( GameCanvas.patternTable[state][control] & 0xFF )  );	
				flag1-=128;              	        				
				if ((GameCanvas.patternTable[state][control] & 0x600) != 0x400) {
					// remaining half of the move, mirrored for sprites on the other side
					int opr = this.state < 100? (flag1-(flag1/2)) : -(flag1-(flag1/2));
					x += opr;
					y += GameCanvas.patternTable[state][control + 1] - GameCanvas.patternTable[state][control + 1] / 2;
				}
			}
			
			// 0x200 fires once per entry, on its odd step. 0x400 fires during a hold whenever
			// subState hits a multiple: 3*(5-level) for ships other than type 8 (15 on level 0, 9
			// on level 2), 15 for type 8, plus any multiple of 9 for type 0, so each hold also
			// fires at subState 0.
			if ( ( ((stateValue & 1) != 0) && (flag3 == 0x200) ) || (flag3 == 0x400) ) {
				if (flag3 == 0x200) 
					fire(canvas);
				else if (flag3 == 0x400) 
					if(subState%( 3*(5-SpaceHeroCanvas.gameLevel) ) == 0 && (type!=8))
					{fire(canvas);
					}
					else if(subState%(15)==0 && (type==8)){	fire(canvas);}
					else if(subState%( 9 )==0 && (type==0))
					{fire(canvas);
					}

			}
		} // end of if not done
	}


	// draws spaceship
	public void draw(SpaceHeroCanvas canvas, Graphics g) {

		// if spaceship on screen
		if (type >= 0 && type < 100) {

			// Position is centre-based; the strip is drawn shifted left by frameIndex frames so
			// the clip shows one frame, e.g. frame 2 of 32-pixel frames starts 64 pixels left of
			// the clip.
			int left = x - frameHalfWidth;
			int top = y - frameHalfHeight;
			setClipArea(g, left, top, frameWidth, frameHeight);

			g.drawImage(canvas.img_enemy[type], left - (frameIndex * frameWidth), top, Graphics.TOP | Graphics.LEFT);

		} else if (type >= 100 && type < 200) { // if spaceship exploding

			// img_boom2 is split into four frames, and the single explosion shows frame type -
			// 100.
			int scale = 4;
			int width = canvas.img_boom2.getWidth() / scale;
			int height = canvas.img_boom2.getHeight();
			int halfWidth = width / 2;
			int halfHeight = height / 2;

			int left = x - halfWidth;
			int top = y - halfHeight;

			g.setClip(left, top, width, height);
			g.drawImage(canvas.img_boom2,left - ((type - 100) * width), top, Graphics.TOP | Graphics.LEFT);
		} else if (type >= 200) {			// if spaceship exploding

			int scale = 4;
			int width = canvas.img_boom2.getWidth() / scale;
			int height = canvas.img_boom2.getHeight();
			int halfWidth = width / 2;
			int halfHeight = height / 2;

			int left = x - halfWidth;
			int top = y - halfHeight;

			// x offset, y offset and base frame value of each explosion piece
			int[][] data = {{0, 0, 200}, {7, -7, 200}, {0, -15, 200}, {-7, 7, 201}, {7, 7, 202}, 
				{-7, -7, 202}, {0, -10, 203}, {-15, 0, 200}, {15, 0, 201}, {-10, -7, 202}, {10, -5, 203}, {0, 0, 203}};
			// Each piece is offset from the centre and shows frame type minus its base value, so
			// pieces with base 202 run two updates behind pieces with base 200.
			for (int i = 0; i < data.length; i++) {
				g.setClip(left + data[i][0], top + data[i][1], width, height);
				g.drawImage(canvas.img_boom2,left + data[i][0] - ((type - data[i][2]) * width), top+data[i][1], Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Trims the clip to the screen: left -10 with width 32 becomes left 0 with width 22, and a box
	 * past m_width or m_height is cut at that edge.
	 */
	public void setClipArea(Graphics g, int left, int top, int width, int height){	
		if(left < 0){
			width += left;
			left = 0;
		}
		if(top < 0){
			height += top;
			top = 0;
		}
		if(left + width > SpaceHeroCanvas.m_width){
			width = SpaceHeroCanvas.m_width - left;			
		}
		if(top + height > SpaceHeroCanvas.m_height){
			height = SpaceHeroCanvas.m_height - top;			
		}
		g.setClip(left, top, width, height);
	}
} // end of class
