import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Walking enemy sprite.
 */
public final class WalkerEnemy extends Sprite
{
	// Position of the sprite in map coordinates.
	public int worldX;
	public int worldY;

	/** This sprites animation frames */
	public static Image[] images;

	// Miscellaneous booleans
	public boolean unplaced = true;
	public boolean canAct;
	public boolean onGround;

	public boolean fired;			// Keep track of whether or not a shot was fired
	public boolean highShot;		// Whether shot was straight or aimed up

	/** Direction the sprite is facing: 0 still, 1 left, 3 right */
	public int direction;

	// A counter that keeps track of when to shoot
	public int tickCount;

	// How long the sprite pauses after shooting
	public int pauseTicks;

	// Velocity to resume with once the pause is over
	public int pendingDir;

	/** Basic ctor */
	public WalkerEnemy()
    {
	}

	/**
	 * Enemy walker sprites ctor.
	 */
	public WalkerEnemy(int x, int y, int viewWidth, int viewHeight, int columns)
    {
	    super(0, 1, 2, columns, x, y, 0, 0, 12, viewWidth, viewHeight, 0, 1);
		setFrames(images);

		// Remember our starting map position
		worldX = x;
		worldY = y;

		// If the game tick is even we walk right, if odd we walk left.
		if(Game.tick%2 == 0)
		{
			direction = 3;	// Right
			// Moves 2 map units per update. moveTo reverses this on losing ground.
			velocityX = 2;
		}
		else
		{
			direction = 1;	// Left
			velocityX = -2;
		}

		// Initially not scored
		scored = 0;
		tickCount = 0;

		// Set our X and Y
		moveTo(worldX, worldY);

		// Build bounding box
		hitOffsetX = new int[27];
		hitOffsetY = new int[27];
		hitWidths = new int[27];
		hitHeights = new int[27];

		// Bounding box == sprite width and height plus 8, no offsets
		for(int l=0; l<27; l++)
		{
			hitOffsetX[l] = 0;
			hitOffsetY[l] = 0;
			// One box per animation frame, matching the 27 images. Each box is 8 taller than the
			// frame height.
			hitWidths[l] = width;
			hitHeights[l] = height + 8;
		}
	}

	/**
	 * Override paint for our specific rendering.
	 */
	public final void paint(Graphics g)
	{
		// Frames are drawn 13 pixels below posY, clipped to 176 by 220, the same size passed to
		// each Bullet.
		if(!hidden && !unplaced)
		{
			// Reset clip to the full screen
			g.setClip(0, 0, 176, 220);

			// Render
			g.drawImage(images[frame], posX, posY + 4 + 9, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Loads this sprites frames.
	 */
	public static void loadFrames() throws IOException
    {
		// If our animation data is not loaded, load it
		if(images == null)
		{
			Game.walkData		= PngWriter.readResourceBytes("/Ewalk001.d");
			Game.walkPalette	= PngWriter.readResourceBytes("/Ewalk001.p");

			// If animation frame images are not yet loaded, create them
			if(images == null)
			{
				images = new Image[27];
			}

			// Pre-convert this entire image into frames
			for(byte f = 0; f <= 26; f++)
			{
				// Frames 0-13 use source index f with 0. Frames 14-21 map to indexes 0-7 with 4,
				// and 22-26 map to 9-13 with 4; for example, frame 24 uses 11.
				if(f <= 13)
				{
					images[f] = PngWriter.createImage(27, 43, 16,
																Game.walkData, Game.walkPalette,
																0, 0, f, 0);
				}
				else if(f >= 14 && f <= 21)
				{
					images[f] = PngWriter.createImage(27, 43, 16,
															Game.walkData, Game.walkPalette,
															0, 4, f - 14, 0);
				}
				else
				{
					images[f] = PngWriter.createImage(27, 43, 16,
																		Game.walkData, Game.walkPalette,
																		0, 4,
																		f - 13, 0);
				}
			}
		}
	}

	/**
	 * Moves this sprite to the specified map x, y and updates its screen
	 * position relative to the hero.
	 */
	private void moveTo(int x, int y)
    {
		byte tile = 0x00;
		int drawX = 0;
		// drawY keeps posY on the first placement; only later moves compute it relative to the
		// hero.
		int drawY = posY;

		// On the first move, drop the sprite down onto solid ground.
		if(unplaced)
		{
			// This probe sits 11 pixels higher than the walking ground probe further down.
			byte type = Game.tileMap.tileAt(x + (width/2), y + (height/2) + height + height - 11, width, 1);

			// See if we need to fix initial y position
			onGround = false;

			// Outside state 2 every solid tile counts. In state 2 the last two entries of
			// solidTiles are left out during placement.
			int solids = (Game.gameState != 2) ? Game.tileMap.solidTiles.length : Game.tileMap.solidTiles.length - 2;

			for(int k = 0; k < solids; k++)
			{
				if(type == Game.tileMap.solidTiles[k]) onGround = true;
			}

			// If initial y position was bad, step it down
			while(onGround == false && unplaced == true)
			{
				// Steps down one pixel at a time. Past y 280 the sprite gets zero health and is
				// dropped on its next update.
				y++;

				// Sprite fell out of world, remove it
				if(y > 280)
				{
					// Set to remove in the next update cycle
					health = 0;
					break;
				}

				// Re-sample
				type = Game.tileMap.tileAt(x + (width/2), y + (height/2) + height + height - 11, width, 1);

				for(int k = 0; k < solids; k++)
				{
					// Got solid ground now, stop placing
					if(type == Game.tileMap.solidTiles[k])
					{
						onGround = true;
						break;
					}
				}
			}

			// No longer unplaced
			unplaced = false;
		}
		else
		{
			// Move relative to hero
			if(y >= Game.hero.worldY)
			{
				drawY = Game.hero.posY + (y - Game.hero.worldY);
			}
			else
			{
				drawY = Game.hero.posY - (Game.hero.worldY - y);
			}
		}

		// Move relative to hero
		if(x >= Game.hero.worldX)
		{
			// Both branches give hero.posX + x - hero.worldX. For example, x 150 with the hero at
			// worldX 100 and posX 80 gives 130.
			drawX = Game.hero.posX + (x - Game.hero.worldX);
		}
		else
		{
			drawX = Game.hero.posX - (Game.hero.worldX - x);
		}

		// See if we're standing on solid ground, and if not turn around
		onGround = false;
		tile = Game.tileMap.tileAt(x + (width/2), y + (height/2) + height + height, width, 1);

		for(int l = 0; l < Game.tileMap.solidTiles.length; l++)
		{
			if(tile == Game.tileMap.solidTiles[l])
			{
				// All set on solid ground
				onGround = true;
				break;
			}
		}

		// Direction 1 becomes 3, and any other value, including 0, becomes 1.
		if(!onGround)
		{
			// Reverse direction
			velocityX = -velocityX;

			if (this.direction == 1)
			{
				direction = 3;
			}
			else
			{
				direction = 1;
			}
		}

		// Set new location
		worldX = x;
		worldY = y;
		posX = drawX;
		posY = drawY;
	}

	/**
	 * Updates this sprite for one game cycle.
	 * @return int 1 if done with this sprite, 0 not done with it
	 */
	public final int update()
	{
		// Check if we're still alive
		if(health <= 0)
		{
			// Dying in state 0, or in state 4 during a boss fight, costs a life. The score rises
			// by 100 in every state.
			if(Game.gameState == 0 || (Game.gameState == 4 && Game.bossFight == true))
				Game.lives--;
			Game.score +=100;
			return 1;
		}

		// While the boss is attacking, this sprite is done.
		if((Game.gameState == 0 || (Game.gameState == 4 && Game.bossFight == true)) && Game.boss.shouldAttack == true)return 1;

		// If the attack button is pressed, act shot
		if((Game.gameState == 0 || (Game.gameState == 4 && Game.bossFight == true)) && Game.attackPressed &&
		   scored == 0)
		{
			// Act shot, pause
			velocityX = 0;
			// scored 1 starts the hit sequence run by the frame timer below. Every walker in this
			// state reacts to the same button press.
			scored = 1;

			// Set self to shot out animation (frame 12 or 25)
			if(frame <= 11)
			{
				frame = 12;
			}
			else
			{
				frame = 25;
			}
		}

		// If the hero attacks us at close range on the same level, act shot
		if(Game.countdown > 0 &&
		   (scored == 0) &&
		   Math.abs(Game.hero.posY - posY) < 5)
		{
			// Check if direction and distance is within range
			if(Game.facing == 93)
			{
				// When Game.facing is 93, the hero must be 0 to width+15 pixels right of this
				// sprite. Otherwise this sprite must be 0 to hero width+15 pixels right of the
				// hero.
				if((Game.hero.posX - posX) < (width + 15) && (Game.hero.posX - posX) >= 0) scored = 1;
			}
			else if((posX - Game.hero.posX) < (15 + Game.hero.width) && (posX - Game.hero.posX) >= 0)
			{
				scored = 1;
			}

			// Act shot, pause
			if(scored == 1)
			{
				velocityX = 0;

				// Set self to shot out animation (frame 12 or 25)
				if(frame <= 11)
				{
					frame = 12;
				}
				else
				{
					frame = 25;
				}
			}
		}

		// Increment our tick count, used for shooting
		tickCount++;
		// tickCount wraps at 5000. canAct is raised every 25 ticks and stays set until a shot
		// clears it.
		if(tickCount > 5000) tickCount = 0;
		if(tickCount % 25 == 0) canAct = true;

		// See if we're paused
		if(pauseTicks > 0 && scored == 0)
		{
			// Pause
			pauseTicks--;
			// The pause only counts down while not hit. pendingDir restores the speed held before
			// the shot.
			velocityX = 0;

			// If we're out of that pause, go back to walking
			if(pauseTicks == 0)
			{
				velocityX = pendingDir;

				// Walk left
				if(velocityX < 0)
				{
					frame = 14;
					direction = 1;
				}
				else if(velocityX > 0)
				{
					frame = 0;	// Walk right
					direction = 3;
				}
			}
		}

		// If we're standing still, make sure we're not moving
		if(direction == 0)
		{
			velocityX = 0;
			velocityY = 0;
		}

		// Check animation timers
		if(frameDelay > 0)
		{
			frameTimer--;
			if(frameTimer <= 0)
			{
				// Reset timer
				frameTimer = frameDelay;

				// See if we're 'special' scored
				if(scored > 0)
				{
					// scored advances once per frame-timer expiry. The shot frame holds until 5,
					// then frame 13 or 26 shows, from 6 on the sprite flashes, and at 15 health is
					// zeroed so the next update removes it.
					if(scored == 5)
					{
						if(frame == 12)
						{
							frame = 13;
						}
						else if(frame == 25)
						{
							frame = 26;
						}
					}
					else if(scored > 5)
					{
						// Toggle hidden, kill on last flash
						hidden = !hidden;

						// Check if lifetime expired
						if(scored >= 15)
						{
							health = 0;
						}
					}

					// Increment our flashing count
					scored++;
				}
				else if(pauseTicks == 0)
				{
					// Walking animation, based on the direction we're facing
					if(direction == 0)
					{
						frame = 8;
					}
					else if(direction == 1)
					{
						frame++;
						if(frame > 21 || frame < 14)
							frame = 14;
					}
					else if(direction == 3)
					{
						frame++;
						if(frame > 7) frame = 0;
					}
				}
			}
		}

		// See if we're walking towards the hero
		boolean canFire = false;
		// Firing also needs 0 < worldX and worldX + width < viewWidth, checked below.
		if(velocityX > 0 && posX < Game.hero.posX)
			canFire = true;
		else if(velocityX < 0 && posX > Game.hero.posX)
			canFire = true;

		// See if we can shoot bullets, only while on screen
		if(canFire && canAct && scored == 0 && !Game.hero.shielded &&
		   worldX > 0 && (worldX + width < viewWidth))
		{
			// Reset
			fired = false;
			highShot = false;

			// Boss shots are a little diff than others
			if(Game.gameState == 0 || (Game.gameState == 4 && Game.bossFight == true))
			{
				// Only fire in close range
				if(Math.abs(Game.hero.posX - posX) < 80)
				{
					// Shoot every once in a while
					if(Game.random.nextInt(9) < 5)
					{
						// See if we should shoot high
						if(Math.abs(posY - Game.hero.posY) > 30)
						{
							// Reached on values 0-4 of nextInt(9). A vertical gap over 30 pixels
							// makes this a raised shot.
							highShot = true;
						}

						Game.sprites.insertSorted(new Bullet((velocityX > 0) ? (worldX + 25) : (worldX - 4),
															  (highShot == false) ? (worldY + 2 + 4 + 10)
															  : (worldY + 2 + 4 + 10 + 18), 176, 220,
															  (velocityX > 0) ? 5 : -5, (highShot == false) ? 0 : 5, 4, false, 0, 2));
						fired = true;				// Keep track of fired and pause flags
					}
				}
			}
			else
			{
				// See if we are in relatively the same spot
				if(Math.abs(posY - Game.hero.posY) < 20)
				{
					// In state 2 a close enemy also hurts the hero and costs score
					if(Game.gameState == 2 && Math.abs(Game.hero.posX - posX) < 80)
					{
						Game.hurtFlag = true;
						Game.hurtTimer = 60;

						// Score is floored at 0: 80 becomes 0 and 250 becomes 150.
						if(Game.score > 100)
							Game.score -= 100;
						else
							Game.score = 0;
					}

					Game.sprites.insertSorted(new Bullet((velocityX > 0) ? (worldX + 20) : (worldX - 4),
													 worldY + 2 + 4 + 10, 176, 220,
													 (velocityX > 0) ? 5 : -5, 0, 4, false, 0, 2));

					// Set flags
					fired = true;
				}
			}

			// Check if we fired a shot
			if(fired)
			{
				canAct = false;			// Prevent shooting

				// Set shooting frame
				if(velocityX > 0)
				{
					if(highShot == false)
					{
						frame = 9;
					}
					else
					{
						frame = 11;
					}
				}
				else
				{
					if(highShot == false)
					{
						frame = 22;
					}
					else
					{
						frame = 24;
					}
				}

				// Pause while we're in shoot mode
				pauseTicks = 25;
				// The pause matches the 25-tick firing period, and the saved velocity lets walking
				// resume in the same direction.
				pendingDir = velocityX;
				velocityX = 0;
			}
		}

		// Determine new position and draw
		int newX = worldX;
		int newY = worldY;
		// Below, attackReady is only ever set, never cleared, by this class.
		newX += velocityX;
		newY += velocityY;

		// Let the hero attack when this enemy is close in front of him
		if(Game.bossFight == false && ((Game.facing == 93) ?

										// Enemy just left of the hero
										(Game.hero.worldX - (newX + width)) < 20 && (Game.hero.worldX - newX) > 0 :

										// Enemy just right of the hero
		                               (newX - Game.hero.worldX) < 35 && (newX - Game.hero.worldX) > 0))
		{
			// See if we're close and on the same horizon
			if(Math.abs(worldY - Game.hero.worldY) < 10)
			{
				// attack ready
				Game.attackReady = true;
			}
		}

		// Move to new position
		moveTo(newX, newY);

		// Not done
		return 0;
	}
}
