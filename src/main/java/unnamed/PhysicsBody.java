/*
 * Simulates one ball in 16.16 fixed point against a collision map sampled for heights. update adds
 * slope and downward gravity, then moveTo advances toward position plus velocity times the time
 * step. advanceDistance and retreatDistance probe the path with isBlocked, and on contact
 * correctPosition uses findEscape's surface normal so that a blocker, a flipper or steer can
 * rewrite the velocity. Board edges clamp the ball, and falling past the bottom resets it and sets
 * Board.ballLost. init must run once before any of this, every instance shares the static scratch
 * arrays, and render also nudges a ball that stalls on one screen pixel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PhysicsBody {
	/**
	 * halfFactor halves the speed on edge rebounds and is the normal restitution in steer;
	 * groundFriction is the restitution used instead when the board is sticky.
	 */
	public static final int halfFactor = FixedMath.parseFixed("0.5");
	public static final int groundFriction = FixedMath.parseFixed("0.75");
	public static final int airFriction = FixedMath.parseFixed("0.985");
	public static final int maxSpeed = FixedMath.parseFixed("350");
	/**
	 * Thresholds for the side component in steer: 80.0, about 106.7 and about 85.3 in 16.16. Which
	 * one applies depends on wallAhead, mode and the corner zone.
	 */
	public static final int slowFriction = 5242880;
	public static final int iceFriction = 6990506;
	public static final int stickyFriction = 5592405;
	/**
	 * Shared sprite used by render; it must be assigned before the first draw.
	 */
	public static SpriteSheet sprite = null;
	public static int maxX;
	public static int maxY;
	public static int scaleX;
	public static int scaleY;
	/**
	 * Pixel offsets of 20 points in order around the edge of an 8 by 8 box. The 16.16 literals are
	 * divided down to whole pixels, and init then subtracts 4 from each in place so they are
	 * relative to the ball centre, e.g. {4,0} becomes {0,-4}. A second init call would shift them
	 * again.
	 */
	public static final int[][] NEIGHBOR_OFFSETS = new int[][]{
	     {0x00040000 / 65536, 0x00000000 / 65536}, {0x00050000 / 65536, 0x00000000 / 65536}, 
	     {0x00060000 / 65536, 0x00010000 / 65536}, {0x00070000 / 65536, 0x00020000 / 65536}, 
	     {0x00070000 / 65536, 0x00030000 / 65536}, {0x00070000 / 65536, 0x00040000 / 65536}, 
	     {0x00070000 / 65536, 0x00050000 / 65536}, {0x00060000 / 65536, 0x00060000 / 65536}, 
	     {0x00050000 / 65536, 0x00070000 / 65536}, {0x00040000 / 65536, 0x00070000 / 65536}, 
	     {0x00030000 / 65536, 0x00070000 / 65536}, {0x00020000 / 65536, 0x00070000 / 65536}, 
	     {0x00010000 / 65536, 0x00060000 / 65536}, {0x00000000 / 65536, 0x00050000 / 65536}, 
	     {0x00000000 / 65536, 0x00040000 / 65536}, {0x00000000 / 65536, 0x00030000 / 65536}, 
	     {0x00000000 / 65536, 0x00020000 / 65536}, {0x00010000 / 65536, 0x00010000 / 65536}, 
	     {0x00020000 / 65536, 0x00000000 / 65536}, {0x00030000 / 65536, 0x00000000 / 65536}
	  };
	/**
	 * Unit vectors from each outline point toward the centre, filled by init; outwardDirs holds
	 * their negations and gives the ray directions in findEscape.
	 */
	public static int[][] inwardDirs = new int[20][2];
	public static int[][] outwardDirs = new int[20][2];
	/**
	 * Fixed rectangles as {left, top, right, bottom, slant} in pixels; steer sets hitAny when the
	 * ball overlaps any of them. All six have slant 0.
	 */
	public static final int[][] blockerRects = new int[][]{
	     {0x002e0000 / 65536, 0x00d80000 / 65536, (0x002e0000 + 0x003e0000) / 65536, (0x00d80000 + 0x00280000) / 65536, 0x00000000}, 
	     {0x000a0000 / 65536, 0x00700000 / 65536, (0x000a0000 + 0x00090000) / 65536, (0x00700000 + 0x000d0000) / 65536, 0x00000000}, 
	     {0x000a0000 / 65536, 0x00aa0000 / 65536, (0x000a0000 + 0x00080000) / 65536, (0x00aa0000 + 0x000b0000) / 65536, 0x00000000}, 
	     {0x00880000 / 65536, 0x00a60000 / 65536, (0x00880000 + 0x000d0000) / 65536, (0x00a60000 + 0x000c0000) / 65536, 0x00000000}, 
	     {0x00880000 / 65536, 0x00950000 / 65536, (0x00880000 + 0x000a0000) / 65536, (0x00950000 + 0x000b0000) / 65536, 0x00000000}, 
	     {0x008a0000 / 65536, 0x005c0000 / 65536, (0x008a0000 + 0x000b0000) / 65536, (0x005c0000 + 0x000d0000) / 65536, 0x00000000}};
	/**
	 * Screen pixel where the ball was last drawn and how long it has stayed there; render uses
	 * them to detect a stalled ball.
	 */
	private int stuckCellX;
	private int stuckCellY;
	private int stuckTicks = 0;
	/**
	 * 16.16 pixel coordinates; the prev arrays keep the values from the start of the last update
	 * step.
	 */
	public int[] position = new int[]{0, 0};
	public int[] velocity = new int[]{0, 0};
	/**
	 * Unit direction of travel, set by moveTo from the requested move and recomputed after steer
	 * or a bounce changes velocity.
	 */
	public int[] heading = new int[]{0, 0};
	public int[] prevPosition = new int[]{0, 0};
	public int[] prevVelocity = new int[]{0, 0};
	public int[] prevHeading = new int[]{0, 0};
	/**
	 * Picks steer's friction threshold and, when 0, enables the corner zone and the blocker kick
	 * in correctPosition.
	 */
	public int mode = 0;
	/**
	 * While positive, update only counts it down by GameScreen.tick and skips the physics.
	 */
	public int cooldown = 0;
	/**
	 * Static scratch vectors are shared by every instance, so values left in them hold only until
	 * the next physics call.
	 */
	private static int[] tmpVec = new int[2];
	/**
	 * Magnitude of the impulse applied by nudge, 50.0 in 16.16; the falling pull itself is set in
	 * applyGravity.
	 */
	public static int gravity = 0x00320000;
	private static int[] negTmp = new int[2];
	private static int[] nextPos = new int[2];
	/**
	 * Cache passed to sprite.drawClippedCached; render sets slot 4 to -1 before each draw.
	 */
	public int[] drawCache = new int[5];
	private static int[] gravityVec = new int[]{0, 0, 0};
	/**
	 * Set by findEscape when two rays ten places apart on the ring both hit; it raises steer's
	 * friction threshold.
	 */
	public boolean wallAhead = false;
	/**
	 * Set by steer on overlapping a blockerRects entry; it stays set, forcing the bounce branch,
	 * until moveTo finishes a move with no contact.
	 */
	public boolean hitAny = false;
	/**
	 * Hit distance per ray from the last findEscape, with 512.0 marking a miss.
	 */
	private int[] hitDistances = new int[20];
	private static int[] scratchPivot = new int[2];
	private static int[] scratchSum = new int[2];
	private static int[] scratchPoint = new int[2];
	private static int[] scratchStart = new int[2];
	private static int[] scratchDelta = new int[2];
	private static int[] scratchPerp = new int[2];
	private static int[] scratchStep = new int[2];
	private static int[] scratchSub = new int[2];
	private static int[] scratchTry = new int[2];
	private static int[] scratchVel = new int[2];

	// Converts the board size to fixed point and builds unit probe directions around the ball outline.
	public static final void init() {
		// Board size in 16.16; update clamps x to [0, maxX] and resets the ball once y passes maxY
		// plus 4 pixels.
		maxX = Board.width < 0?-(-Board.width << 16):Board.width << 16;
		maxY = Board.height < 0?-(-Board.height << 16):Board.height << 16;
		for(int index = 0; index < 20; ++index) {
			// Centres the offsets so the range 0..7 becomes -4..3.
			NEIGHBOR_OFFSETS[index][0] -= 4;
			NEIGHBOR_OFFSETS[index][1] -= 4;
			// Inward direction is the negated offset, converted to 16.16 before normalizing.
			inwardDirs[index][0] = -(NEIGHBOR_OFFSETS[index][0] < 0?-(-NEIGHBOR_OFFSETS[index][0] << 16):NEIGHBOR_OFFSETS[index][0] << 16);
			inwardDirs[index][1] = -(NEIGHBOR_OFFSETS[index][1] < 0?-(-NEIGHBOR_OFFSETS[index][1] << 16):NEIGHBOR_OFFSETS[index][1] << 16);
			VectorMath.normalize(inwardDirs[index], inwardDirs[index]);
			outwardDirs[index][0] = -inwardDirs[index][0];
			outwardDirs[index][1] = -inwardDirs[index][1];
		}
		// Ratio of view to board size in 16.16, divided in 64-bit. A view 120 wide on a board 240
		// wide gives scaleX 32768, so render halves board coordinates.
		scaleX = (int)(((long)(Board.viewWidth < 0?-(-Board.viewWidth << 16):Board.viewWidth << 16) << 16) / (Board.width < 0?-(-Board.width << 16):Board.width << 16));
		scaleY = (int)(((long)(Board.viewHeight < 0?-(-Board.viewHeight << 16):Board.viewHeight << 16) << 16) / (Board.height < 0?-(-Board.height << 16):Board.height << 16));
	}

	public final boolean isCoolingDown() {
		if(cooldown > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pushes the ball up and sideways: direction 0 gives (-1,-1), anything else (1,-1), normalized
	 * to about (±0.707,-0.707) and scaled by gravity to about 35.4 per axis. It goes through
	 * addVelocity, so the speed cap still holds.
	 */
	public final void nudge(int direction) {
		tmpVec[0] = direction == 0 ? -0x00010000 : 0x00010000;
		tmpVec[1] = -0x00010000;
		VectorMath.normalize(tmpVec, tmpVec);
		tmpVec[0] = ((tmpVec[0] ^ gravity) & 0x8000000) != 0 ? -(int)(((long)-tmpVec[0] * (long)gravity) >> 16) : (int)(((long)tmpVec[0] * (long)gravity) >> 16);
		tmpVec[1] = ((tmpVec[1] ^ gravity) & 0x8000000) != 0 ? -(int)(((long)-tmpVec[1] * (long)gravity) >> 16) : (int)(((long)tmpVec[1] * (long)gravity) >> 16);
		addVelocity(tmpVec);
	}

	/**
	 * Puts the ball back on Board.startPos at rest and clears contact, stall and cooldown state;
	 * update calls it when the ball falls out.
	 */
	public final void reset() {
		this.position[0] = Board.startPos[0] < 0?-(-Board.startPos[0] << 16):Board.startPos[0] << 16;
		this.position[1] = Board.startPos[1] < 0?-(-Board.startPos[1] << 16):Board.startPos[1] << 16;
		this.prevPosition[0] = this.position[0];
		this.prevPosition[1] = this.position[1];
		this.velocity[1] = this.velocity[0] = 0;
		this.heading[1] = this.heading[0] = 0;
		this.prevVelocity[1] = this.prevVelocity[0] = 0;
		this.prevHeading[1] = this.prevHeading[0] = 0;
		this.wallAhead = false;
		this.mode = this.stuckTicks = this.cooldown = 0;
		this.stuckCellX = this.stuckCellY = 0;
	}

	/**
	 * Computes result = normal - 2(incident·normal)incident, reflecting the third argument across
	 * a surface whose unit normal is the second. For incident (0,-1) and normal (0.6,0.8): the dot
	 * with the negated normal is 0.8, scale 1.6, so result = (0,-1.6)+(0.6,0.8) = (0.6,-0.8).
	 * result must not be the normal array, since normal is read after result is written.
	 */
	public static final void reflectVelocity(int[] result, int[] incident, int[] normal) {
		negTmp[0] = -normal[0];
		negTmp[1] = -normal[1];
		int dot = (((incident[0] ^ negTmp[0]) & 0x8000000) != 0 ? -(int)(((long)-incident[0] * (long)negTmp[0]) >> 16) : (int)(((long)incident[0] * (long)negTmp[0]) >> 16)) + (((incident[1] ^ negTmp[1]) & 0x8000000) != 0 ? -(int)(((long)-incident[1] * (long)negTmp[1]) >> 16) : (int)(((long)incident[1] * (long)negTmp[1]) >> 16));
		int scale = ((((dot ^ 0x00020000) & 0x8000000) != 0)?-(int)((long)-dot * (long)0x00020000 >> 16):(int)((long)dot * (long)0x00020000 >> 16));
		result[0] = ((incident[0] ^ scale) & 0x8000000) != 0 ? -(int)(((long)-incident[0] * (long)scale) >> 16) : (int)(((long)incident[0] * (long)scale) >> 16);
		result[1] = ((incident[1] ^ scale) & 0x8000000) != 0 ? -(int)(((long)-incident[1] * (long)scale) >> 16) : (int)(((long)incident[1] * (long)scale) >> 16);
		result[0] += normal[0];
		result[1] += normal[1];
	}

	/**
	 * One physics step: gravity, a move by velocity times GameScreen2.timeStep with collision
	 * handling, then the board edges.
	 */
	public final void update() {
		if(this.cooldown > 0) {
			this.cooldown -= GameScreen.tick;
			// When the countdown reaches zero or below, the step runs in this same call.
			if(this.cooldown > 0) {
				return;
			}
		}

		int step = GameScreen2.timeStep;
		// Snapshot taken before any change so the last two states can be compared.
		this.prevPosition[0] = this.position[0];
		this.prevPosition[1] = this.position[1];
		this.prevHeading[0] = this.heading[0];
		this.prevHeading[1] = this.heading[1];
		this.prevVelocity[0] = this.velocity[0];
		this.prevVelocity[1] = this.velocity[1];
		this.applyGravity();
		// nextPos is shared scratch that moveTo overwrites with its own targets.
		nextPos[0] = this.position[0] + (((this.velocity[0] ^ step) & 0x8000000) != 0 ? -(int)(((long)-this.velocity[0] * (long)step) >> 16) : (int)(((long)this.velocity[0] * (long)step) >> 16));
		nextPos[1] = this.position[1] + (((this.velocity[1] ^ step) & 0x8000000) != 0 ? -(int)(((long)-this.velocity[1] * (long)step) >> 16) : (int)(((long)this.velocity[1] * (long)step) >> 16));
		this.moveTo(nextPos);
		// Edge walls clamp the position and, only when moving outward, reverse and halve that
		// axis: -100.0 at x < 0 becomes 50.0. The bottom has no wall.
		if(this.position[0] < 0) {
			this.position[0] = 0;
			int sign = this.velocity[0] > 0?1:(this.velocity[0] < 0?-1:0);
			if(sign == -1) {
				this.velocity[0] = -(((this.velocity[0] ^ halfFactor) & 0x8000000) != 0 ? -(int)((long)-this.velocity[0] * (long)halfFactor >> 16) : (int)((long)this.velocity[0] * (long)halfFactor >> 16));
			}
		}

		if(this.position[0] > maxX) {
			this.position[0] = maxX;
			int sign = this.velocity[0] > 0?1:(this.velocity[0] < 0?-1:0);
			if(sign == 1) {
				this.velocity[0] = -(((this.velocity[0] ^ halfFactor) & 0x8000000) != 0 ? -(int)((long)-this.velocity[0] * (long)halfFactor >> 16) : (int)((long)this.velocity[0] * (long)halfFactor >> 16));
			}
		}

		if(this.position[1] < 0) {
			this.position[1] = 0;
			int sign = this.velocity[1] > 0?1:(this.velocity[1] < 0?-1:0);
			if(sign == -1) {
				this.velocity[1] = -(((this.velocity[1] ^ halfFactor) & 0x8000000) != 0 ? -(int)((long)-this.velocity[1] * (long)halfFactor >> 16) : (int)((long)this.velocity[1] * (long)halfFactor >> 16));
			}
		}

		// Falling more than 4 pixels below the board loses the ball: reset, flag Board.ballLost
		// and reset the game state.
		if(this.position[1] > maxY + 4 * 65536) {
			this.reset();
			Board.ballLost = true;
			GameScreen2.state.reset();
		}

	}

	/**
	 * Treats the ball as the 8 by 8 box around its centre pixel and reports whether any of its
	 * four corners lies in the inclusive rectangle {left, top, right, bottom, slant}. Only corners
	 * are tested, so a rectangle lying wholly between them is not found.
	 */
	public final boolean overlapsRect(int[] rect) {
		// Converts 16.16 to whole pixels, truncating toward zero, then steps back 4 to the box's
		// top-left.
		int ballX = (this.position[0] < 0?-(-this.position[0] >> 16):this.position[0] >> 16) - 4;
		int ballY = (this.position[1] < 0?-(-this.position[1] >> 16):this.position[1] >> 16) - 4;
		boolean overlaps = false;
		if(rect[4] == 0) {
			if(rect[0] <= ballX && ballX <= rect[2] && rect[1] <= ballY && ballY <= rect[3]) {
				overlaps = true;
			}

			if(rect[0] <= ballX + 8 && ballX + 8 <= rect[2] && rect[1] <= ballY && ballY <= rect[3]) {
				overlaps = true;
			}

			if(rect[0] <= ballX && ballX <= rect[2] && rect[1] <= ballY + 8 && ballY + 8 <= rect[3]) {
				overlaps = true;
			}

			if(rect[0] <= ballX + 8 && ballX + 8 <= rect[2] && rect[1] <= ballY + 8 && ballY + 8 <= rect[3]) {
				overlaps = true;
			}

			return overlaps;
		} else {
			// Slanted rectangle: shift horizontally in proportion to the height within it.
			int shift = ((rect[4] ^ (ballY - rect[1] < 0?-(-(ballY - rect[1]) << 16):(ballY - rect[1]) << 16)) & 0x8000000) != 0?-(int)((long)-rect[4] * (long)(ballY - rect[1] < 0?-(-(ballY - rect[1]) << 16):(ballY - rect[1]) << 16) >> 16):(int)((long)rect[4] * (long)(ballY - rect[1] < 0?-(-(ballY - rect[1]) << 16):(ballY - rect[1]) << 16) >> 16);
			// With slant 0.5 and the box top 10 pixels below the rectangle top, both sides move 5
			// pixels right.
			int shiftPixels = (shift < 0?-(-shift >> 16):(shift >> 16));
			int left = rect[0] + shiftPixels;
			int right = rect[2] + shiftPixels;
			int top = rect[1];
			int bottom = rect[3];
			if(left <= ballX && ballX <= right && top <= ballY && ballY <= bottom) {
				overlaps = true;
			}

			if(left <= ballX + 8 && ballX + 8 <= right && top <= ballY && ballY <= bottom) {
				overlaps = true;
			}

			if(left <= ballX && ballX <= right && top <= ballY + 8 && ballY + 8 <= bottom) {
				overlaps = true;
			}

			if(left <= ballX + 8 && ballX + 8 <= right && top <= ballY + 8 && ballY + 8 <= bottom) {
				overlaps = true;
			}

			return overlaps;
		}
	}

	/**
	 * A length above maxSpeed (350.0) is rescaled to exactly that, keeping the direction.
	 */
	private final void clampSpeed() {
		int speed;
		if((speed = VectorMath.length(this.velocity)) > maxSpeed) {
			VectorMath.normalize(this.velocity, this.velocity);
			this.velocity[0] = ((this.velocity[0] ^ maxSpeed) & 0x8000000) != 0?-(int)(((long)-this.velocity[0] * (long)maxSpeed) >> 16):(int)(((long)this.velocity[0] * (long)maxSpeed) >> 16);
			this.velocity[1] = ((this.velocity[1] ^ maxSpeed) & 0x8000000) != 0?-(int)(((long)-this.velocity[1] * (long)maxSpeed) >> 16):(int)(((long)this.velocity[1] * (long)maxSpeed) >> 16);
		}

	}

	/**
	 * Every velocity change passed in here is capped by clampSpeed.
	 */
	public final void addVelocity(int[] delta) {
		this.velocity[0] += delta[0];
		this.velocity[1] += delta[1];
		this.clampSpeed();
	}

	/**
	 * Draws only in phase 2 or while the board is visible, so the stall check below also runs only
	 * then.
	 */
	public final void render(Graphics g) {
		if(Level.phase == 2 || Board.visible) {
			this.drawCache[4] = -1;
			int screenX;
			int screenY;
			// Equal view and board sizes skip the scaling and use the pixel position directly.
			if(Board.viewWidth == Board.width && Board.viewHeight == Board.height) {
				screenX = this.position[0] < 0?-(-this.position[0] >> 16):(this.position[0] >> 16);
				screenY = this.position[1] < 0?-(-this.position[1] >> 16):(this.position[1] >> 16);
			} else {
				int scaledX = ((this.position[0] ^ scaleX) & 0x8000000) != 0?-(int)((long)-this.position[0] * (long)scaleX >> 16):(int)((long)this.position[0] * (long)scaleX >> 16);
				int scaledY = ((this.position[1] ^ scaleY) & 0x8000000) != 0?-(int)((long)-this.position[1] * (long)scaleY >> 16):(int)((long)this.position[1] * (long)scaleY >> 16);
				screenX = scaledX < 0?-(-scaledX >> 16):scaledX >> 16;
				screenY = scaledY < 0?-(-scaledY >> 16):scaledY >> 16;
			}

			// Nudge the ball if it has stayed on the same screen pixel for too long.
			if(this.stuckCellX == screenX && this.stuckCellY == screenY && !GameScreen2.loaded && Board.launched) {
				this.stuckTicks += GameScreen.tick;
				// Past 2500 the counter drops by five ticks, so with a steady tick a ball that
				// stays put is nudged again every five frames, its side chosen from
				// Board.frameParity().
				if(this.stuckTicks > 2500) {
					this.stuckTicks -= 5 * GameScreen.tick;
					this.nudge(Board.frameParity() & 1);
				}
			} else {
				this.stuckTicks = 0;
				this.stuckCellX = screenX;
				this.stuckCellY = screenY;
			}

			// The sprite is centred on the ball using half the size of region 0.
			sprite.drawClippedCached(g, 0, screenX - (sprite.regions[0].width >> 1), screenY - (sprite.regions[0].height >> 1), this.drawCache, null);
		}
	}

	/**
	 * Adds the collision map's interpolated normal at the ball, scaled by 64.0 times the time
	 * step, and a downward pull of 200.0 (400.0 with Board.heavyGravity) times the step. With a
	 * step near 0.02 the downward pull adds about 4.0 per step.
	 */
	private final void applyGravity() {
		Board.collision.interpolateNormal(gravityVec, this.position[0], this.position[1]);
		int scale = (int)((long)0x00400000 * (long)GameScreen2.timeStep >> 16);
		gravityVec[0] = ((gravityVec[0] ^ scale) & 0x8000000) != 0?-(int)(((long)-gravityVec[0] * (long)scale) >> 16):(int)(((long)gravityVec[0] * (long)scale) >> 16);
		gravityVec[1] = ((gravityVec[1] ^ scale) & 0x8000000) != 0?-(int)(((long)-gravityVec[1] * (long)scale) >> 16):(int)(((long)gravityVec[1] * (long)scale) >> 16);
		this.velocity[0] += gravityVec[0];
		this.velocity[1] += gravityVec[1];
		if(Board.heavyGravity) {
			int pull = (((0x01900000 ^ GameScreen2.timeStep) & 0x8000000) != 0)?-(int)(-(long)0x01900000 * (long)GameScreen2.timeStep >> 16):(int)((long)0x01900000 * (long)GameScreen2.timeStep >> 16);
			this.velocity[1] += pull;
		} else {
			int pull = (((0x00c80000 ^ GameScreen2.timeStep) & 0x8000000) != 0)?-(int)(-(long)0x00c80000 * (long)GameScreen2.timeStep >> 16):(int)((long)0x00c80000 * (long)GameScreen2.timeStep >> 16);
			this.velocity[1] += pull;
		}

	}

	// A point is blocked when the collision map value at it or around the ball outline reaches 245.
	public static final boolean isBlocked(int[] base) {
		// Offsets are centred only after init has run; the check returns at the first sample
		// reaching 245.0.
		int cellX = base[0] < 0?-(-base[0] >> 16):(base[0] >> 16);
		int cellY = base[1] < 0?-(-base[1] >> 16):(base[1] >> 16);
		if(Board.collision.sampleHeight(cellX, cellY) >= 245 * 65536) {
			return true;
		} else {
			for(int index = 0; index < 20; ++index) {
				if(Board.collision.sampleHeight(cellX + NEIGHBOR_OFFSETS[index][0], cellY + NEIGHBOR_OFFSETS[index][1]) >= 245 * 65536) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Traces 20 rays outward from origin and writes into result a direction pointing away from the
	 * nearest wall; result stays (0,0) when no ray hits within 12 pixels.
	 */
	public final void findEscape(int[] origin, int[] result) {
		result[0] = 0;
		result[1] = 0;
		int range = 12 * 65536;
		this.wallAhead = false;

		for(int index = 0; index < 20; ++index) {
			int hit;
			// A positive trace result is the distance to a value of at least 245.0; anything else
			// is stored as the 512.0 miss marker.
			if((hit = Board.collision.traceRay(outwardDirs[index], origin, 245 * 65536, range)) > 0) {
				this.hitDistances[index] = hit;
				if(index >= 10 && this.hitDistances[index - 10] != 512 * 65536) {
					this.wallAhead = true;
				}
			} else {
				this.hitDistances[index] = 512 * 65536;
			}
		}

		// Only distances below 256.0 count, so missed rays never win; ties keep the lowest index.
		int nearestIndex = -1;
		int nearest = 256 * 65536;

		for(int index = 0; index < 20; ++index) {
			if(this.hitDistances[index] < nearest) {
				nearest = this.hitDistances[index];
				nearestIndex = index;
			}
		}

		if(nearestIndex == -1) {
			return;
		} else {
			int closest = nearestIndex;
			int closestDistance = this.hitDistances[closest];
			// Hit point of the nearest ray, the pivot for the neighbouring hits.
			scratchStart[0] = this.position[0] + (((outwardDirs[closest][0] ^ closestDistance) & 0x8000000) != 0?-(int)((long)-outwardDirs[closest][0] * (long)closestDistance >> 16):(int)((long)outwardDirs[closest][0] * (long)closestDistance >> 16));
			scratchStart[1] = this.position[1] + (((outwardDirs[closest][1] ^ closestDistance) & 0x8000000) != 0?-(int)((long)-outwardDirs[closest][1] * (long)closestDistance >> 16):(int)((long)outwardDirs[closest][1] * (long)closestDistance >> 16));
			scratchPivot[0] = scratchStart[0];
			scratchPivot[1] = scratchStart[1];
			scratchSum[0] = 0;
			scratchSum[1] = 0;

			// Sum the wall direction from the hits on either side of the nearest one.
			for(int step = 1; step <= 3; ++step) {
				// The index wraps, so from ray 19 the neighbours are 0, 1 and 2; each adds
				// neighbour minus pivot.
				int neighbor = (closest + step) % 20;
				int distance;
				if((distance = this.hitDistances[neighbor]) == 512 * 65536) {
					break;
				}

				scratchPoint[0] = origin[0] + (((outwardDirs[neighbor][0] ^ distance) & 0x8000000) != 0?-(int)((long)-outwardDirs[neighbor][0] * (long)distance >> 16):(int)((long)outwardDirs[neighbor][0] * (long)distance >> 16));
				scratchPoint[1] = origin[1] + (((outwardDirs[neighbor][1] ^ distance) & 0x8000000) != 0?-(int)((long)-outwardDirs[neighbor][1] * (long)distance >> 16):(int)((long)outwardDirs[neighbor][1] * (long)distance >> 16));
				int deltaX = scratchPoint[0] - scratchPivot[0];
				int deltaY = scratchPoint[1] - scratchPivot[1];
				scratchSum[0] += deltaX;
				scratchSum[1] += deltaY;
			}

			scratchPivot[0] = scratchStart[0];
			scratchPivot[1] = scratchStart[1];

			// The other side subtracts in reverse, pivot minus neighbour, so both sides add along
			// the same sense of the wall.
			for(int step = 1; step <= 3; ++step) {
				int neighbor = (closest - step + 20) % 20;
				int distance;
				if((distance = this.hitDistances[neighbor]) == 512 * 65536) {
					break;
				}

				scratchPoint[0] = origin[0] + (((outwardDirs[neighbor][0] ^ distance) & 0x8000000) != 0?-(int)((long)-outwardDirs[neighbor][0] * (long)distance >> 16):(int)((long)outwardDirs[neighbor][0] * (long)distance >> 16));
				scratchPoint[1] = origin[1] + (((outwardDirs[neighbor][1] ^ distance) & 0x8000000) != 0?-(int)((long)-outwardDirs[neighbor][1] * (long)distance >> 16):(int)((long)outwardDirs[neighbor][1] * (long)distance >> 16));
				int deltaX = scratchPivot[0] - scratchPoint[0];
				int deltaY = scratchPivot[1] - scratchPoint[1];
				scratchSum[0] += deltaX;
				scratchSum[1] += deltaY;
			}

			// A nonzero sum is the wall tangent; its perpendicular is flipped when it points along
			// the nearest outward ray, so the result faces away from the wall.
			if(scratchSum[0] != 0 || scratchSum[1] != 0) {
				scratchDelta[0] = scratchSum[0];
				scratchDelta[1] = scratchSum[1];
				VectorMath.normalize(scratchSum, scratchSum);
				scratchPerp[0] = -scratchSum[1];
				scratchPerp[1] = scratchSum[0];
				int facing;
				if((facing = (((scratchPerp[0] ^ outwardDirs[closest][0]) & 0x8000000) != 0?-(int)((long)-scratchPerp[0] * (long)outwardDirs[closest][0] >> 16):(int)((long)scratchPerp[0] * (long)outwardDirs[closest][0] >> 16)) + (((scratchPerp[1] ^ outwardDirs[closest][1]) & 0x8000000) != 0?-(int)((long)-scratchPerp[1] * (long)outwardDirs[closest][1] >> 16):(int)((long)scratchPerp[1] * (long)outwardDirs[closest][1] >> 16))) > 0) {
					scratchPerp[0] = -scratchPerp[0];
					scratchPerp[1] = -scratchPerp[1];
				}

				result[0] = scratchPerp[0];
				result[1] = scratchPerp[1];
			} else {
				// With no usable neighbours, or sums that cancel, the result falls back to the
				// inward direction of the nearest ray.
				result[0] += inwardDirs[closest][0];
				result[1] += inwardDirs[closest][1];
			}
		}
	}

	/**
	 * Rewrites velocity after contact with a surface whose normal is desiredVel: it either
	 * bounces, reflecting heading across the normal and scaling by speed times a restitution
	 * factor, or slides along the tangent at 0.985 of the speed.
	 */
	public final void steer(int[] desiredVel) {
		// The tangent is the normal turned a quarter turn; side is heading's component on it, and
		// the tangent is flipped to point the way the ball was going.
		scratchSum[0] = -desiredVel[1];
		scratchSum[1] = desiredVel[0];
		int side;
		if((side = (((this.heading[0] ^ scratchSum[0]) & 0x8000000) != 0?-(int)((long)-this.heading[0] * (long)scratchSum[0] >> 16):(int)((long)this.heading[0] * (long)scratchSum[0] >> 16)) + (((this.heading[1] ^ scratchSum[1]) & 0x8000000) != 0?-(int)((long)-this.heading[1] * (long)scratchSum[1] >> 16):(int)((long)this.heading[1] * (long)scratchSum[1] >> 16))) < 0) {
			scratchSum[0] = -scratchSum[0];
			scratchSum[1] = -scratchSum[1];
		}

		int sideSpeed = side < 0?-(side):side;
		// along is heading's component on the normal; negative means moving into the surface.
		int along = (((this.heading[0] ^ desiredVel[0]) & 0x8000000) != 0?-(int)((long)-this.heading[0] * (long)desiredVel[0] >> 16):(int)((long)this.heading[0] * (long)desiredVel[0] >> 16)) + (((this.heading[1] ^ desiredVel[1]) & 0x8000000) != 0?-(int)((long)-this.heading[1] * (long)desiredVel[1] >> 16):(int)((long)this.heading[1] * (long)desiredVel[1] >> 16));
		int speed;
		if((speed = VectorMath.length(this.velocity)) > maxSpeed) {
			speed = maxSpeed;
		}

		// wallAhead selects ice in mode 1 or sticky otherwise; without it the slow threshold
		// applies.
		int threshold = this.wallAhead?(this.mode == 1?iceFriction:stickyFriction):slowFriction;
		int[] zone = new int[]{0, 64, 32, 48};
		int cellX = this.position[0] < 0?-(-this.position[0] >> 16):(this.position[0] >> 16);
		int cellY = this.position[1] < 0?-(-this.position[1] >> 16):(this.position[1] >> 16);
		// zone is {x, y, width, height} with exclusive bounds, so in mode 0 pixels x 1..31, y
		// 65..111 always use the sticky threshold.
		if(this.mode == 0 && cellX > zone[0] && cellX < zone[0] + zone[2] && cellY > zone[1] && cellY < zone[1] + zone[3]) {
			threshold = stickyFriction;
		}

		// Overlap with any fixed blocker rectangle sets hitAny; the loop stops at the first one.
		for(int index = 0; index < blockerRects.length; ++index) {
			if(this.overlapsRect(blockerRects[index])) {
				this.hitAny = true;
				break;
			}
		}

		// Bounce when a blocker was hit, the side component is within the threshold, the ball is
		// not moving into the surface by more than 1/16 (-4096) with no wall ahead, or the board
		// is sticky; otherwise slide.
		if(this.hitAny || sideSpeed <= threshold || along >= -4096 && !this.wallAhead || Board.sticky) {
			int impact = along < 0?-along:along;
			Board.dampVelocity(this.velocity, impact);
			reflectVelocity(this.velocity, desiredVel, this.heading);
			int restitution = Board.sticky?groundFriction:halfFactor;
			// factor = impact*restitution + (1 - impact), so a head-on hit (impact 1.0) keeps only
			// the restitution and a grazing one keeps full speed. With impact 0.5 and restitution
			// 0.5 the factor is 0.75, and a speed of 200.0 rebounds at 150.0.
			int factor = (((impact ^ restitution) & 0x8000000) != 0?-(int)((long)-impact * (long)restitution >> 16):(int)((long)impact * (long)restitution >> 16)) + (65536 - impact);
			int scale = (((speed ^ factor) & 0x8000000) != 0?-(int)((long)-speed * (long)factor >> 16):(int)((long)speed * (long)factor >> 16));
			this.velocity[0] = ((this.velocity[0] ^ scale) & 0x8000000) != 0?-(int)((long)-this.velocity[0] * (long)scale >> 16):(int)((long)this.velocity[0] * (long)scale >> 16);
			this.velocity[1] = ((this.velocity[1] ^ scale) & 0x8000000) != 0?-(int)((long)-this.velocity[1] * (long)scale >> 16):(int)((long)this.velocity[1] * (long)scale >> 16);
		} else {
			// Slide: the tangent scaled by speed times airFriction, so 200.0 becomes 197.0.
			this.velocity[0] = ((scratchSum[0] ^ (speed = (((airFriction ^ speed) & 0x8000000) != 0)?-(int)((long)-airFriction * (long)speed >> 16):(int)((long)airFriction * (long)speed >> 16))) & 0x8000000) != 0?-(int)((long)-scratchSum[0] * (long)speed >> 16):(int)((long)scratchSum[0] * (long)speed >> 16);
			this.velocity[1] = ((scratchSum[1] ^ speed) & 0x8000000) != 0?-(int)((long)-scratchSum[1] * (long)speed >> 16):(int)((long)scratchSum[1] * (long)speed >> 16);
		}

		VectorMath.normalize(this.heading, this.velocity);
	}

	/**
	 * Contact response at the current position: findEscape gives the surface normal, then the
	 * first blocker, the flippers or steer set the new velocity, and in mode 0 an overlapped
	 * blocker may add a kick.
	 */
	private final void correctPosition() {
		this.findEscape(this.position, scratchStep);
		// Inside Board.blockers[0] the ball is centred on it horizontally, loses its x speed and
		// gets the straight-up normal (0,-1) for steer.
		if(this.overlapsRect(Board.blockers[0])) {
			this.velocity[0] = 0;
			this.position[0] = (Board.blockers[0][0] + Board.blockers[0][2]) / 2 << 16;
			scratchStep[0] = 0;
			scratchStep[1] = -65536;
		} else if(Board.flippers[0].collideWith(this, scratchStep) || Board.flippers[1].collideWith(this, scratchStep)) {
			return;
		}

		this.steer(scratchStep);
		if(this.mode == 0) {
			int found = 0;
			int nearest = 2147483647;
			int[] center = new int[]{0, 0};
			int nearestIndex = 0;

			// Among the overlapped Board.blockers below blockerCount, keeps the one whose centre
			// gives the smallest sqrtFixed distance.
			for(int index = 0; index < Board.blockerCount; ++index) {
				if(this.overlapsRect(Board.blockers[index])) {
					center[0] = Board.blockers[index][0] + Board.blockers[index][2] >> 1 << 16;
					center[1] = Board.blockers[index][1] + Board.blockers[index][3] >> 1 << 16;
					int distance;
					if((distance = FixedMath.sqrtFixed((((center[0] - this.position[0] ^ center[0] - this.position[0]) & 0x8000000) != 0?-(int)((long)(-center[0] - this.position[0]) * (long)(center[0] - this.position[0]) >> 16):(int)((long)(center[0] - this.position[0]) * (long)(center[0] - this.position[0]) >> 16)) + (((center[1] - this.position[1] ^ center[1] - this.position[1]) & 0x8000000) != 0?-(int)((long)(-center[1] - this.position[1]) * (long)(center[1] - this.position[1]) >> 16):(int)((long)(center[1] - this.position[1]) * (long)(center[1] - this.position[1]) >> 16)))) < nearest) {
						found = 1;
						nearest = distance;
						nearestIndex = index;
					}
				}
			}

			int bounce;
			// A nonzero bounceFactor scales the normal into a kick added to velocity, capped again
			// by clampSpeed.
			if(found != 0 && (bounce = GameScreen2.state.bounceFactor(nearestIndex)) != 0) {
				scratchStep[0] = ((scratchStep[0] ^ bounce) & 0x8000000) != 0?-(int)((long)-scratchStep[0] * (long)bounce >> 16):(int)((long)scratchStep[0] * (long)bounce >> 16);
				scratchStep[1] = ((scratchStep[1] ^ bounce) & 0x8000000) != 0?-(int)((long)-scratchStep[1] * (long)bounce >> 16):(int)((long)scratchStep[1] * (long)bounce >> 16);
				this.velocity[0] += scratchStep[0];
				this.velocity[1] += scratchStep[1];
				this.clampSpeed();
				VectorMath.normalize(this.heading, this.velocity);
			}
		}

	}

	/**
	 * Moves pos back along dir in half steps (half a pixel for a unit dir) while it is blocked,
	 * always taking at least one step, and returns the retreat capped at maxDist. With maxDist 4.0
	 * the loop stops by 5.5 at the latest and 4.0 is returned.
	 */
	private final int retreatDistance(int[] pos, int[] dir, int maxDist) {
		int retreated = 0;
		scratchSub[0] = dir[0];
		scratchSub[1] = dir[1];
		scratchSub[0] = ((scratchSub[0] ^ 0x8000) & 0x8000000) != 0?-(int)(-scratchSub[0] * 32768L >> 16):(int)(scratchSub[0] * 32768L >> 16);
		scratchSub[1] = ((scratchSub[1] ^ 0x8000) & 0x8000000) != 0?-(int)(-scratchSub[1] * 32768L >> 16):(int)(scratchSub[1] * 32768L >> 16);

		// Step back in half-pixel increments until the ball is free again.
		do {
			pos[0] -= scratchSub[0];
			pos[1] -= scratchSub[1];
			retreated += 32768;
		} while(isBlocked(pos) && retreated <= maxDist + 65536);

		return retreated < maxDist?retreated:maxDist;
	}

	/**
	 * Probes along dir every 4 pixels below maxDist, then at maxDist. At the first blocked probe
	 * it backs out and, if progress remains, moves pos there and returns the distance reached; it
	 * returns 0 with pos unchanged when the retreat cancels the progress, and -1.0 after moving
	 * the full distance freely. For maxDist 10.0 the probes are at 4, 8 and 10.
	 */
	private final int advanceDistance(int[] pos, int[] dir, int maxDist) {
		scratchTry[0] = pos[0];
		scratchTry[1] = pos[1];

		for(int travelled = 262144; travelled < maxDist; travelled += 262144) {
			scratchTry[0] = pos[0] + (((dir[0] ^ travelled) & 0x8000000) != 0?-(int)((long)-dir[0] * (long)travelled >> 16):(int)((long)dir[0] * (long)travelled >> 16));
			scratchTry[1] = pos[1] + (((dir[1] ^ travelled) & 0x8000000) != 0?-(int)((long)-dir[1] * (long)travelled >> 16):(int)((long)dir[1] * (long)travelled >> 16));
			if(isBlocked(scratchTry)) {
				int reached;
				// Blocked at 8.0 with a 1.5 retreat gives 6.5 reached and pos at that point.
				if((reached = travelled - this.retreatDistance(scratchTry, dir, 262144)) > 0) {
					pos[0] = scratchTry[0];
					pos[1] = scratchTry[1];
					return reached;
				}

				return 0;
			}
		}

		int travelled = maxDist;
		scratchTry[0] = pos[0] + (((dir[0] ^ travelled) & 0x8000000) != 0?-(int)((long)-dir[0] * (long)travelled >> 16):(int)((long)dir[0] * (long)travelled >> 16));
		scratchTry[1] = pos[1] + (((dir[1] ^ travelled) & 0x8000000) != 0?-(int)((long)-dir[1] * (long)travelled >> 16):(int)((long)dir[1] * (long)travelled >> 16));
		if(isBlocked(scratchTry)) {
			int reached;
			// The final retreat is capped by the shorter of maxDist and 4 pixels.
			if((reached = travelled - this.retreatDistance(scratchTry, dir, maxDist < 262144?maxDist:262144)) > 0) {
				pos[0] = scratchTry[0];
				pos[1] = scratchTry[1];
				return reached;
			} else {
				return 0;
			}
		} else {
			pos[0] = scratchTry[0];
			pos[1] = scratchTry[1];
			return -65536;
		}
	}

	/**
	 * Moves toward target with collision: on contact it runs correctPosition and spends the
	 * remaining distance along the new heading; if that is blocked too it slides out along the
	 * escape direction. target is overwritten, and false is returned only when no slide position
	 * is free.
	 */
	private final boolean moveTo(int[] target) {
		this.heading[0] = target[0] - this.position[0];
		this.heading[1] = target[1] - this.position[1];
		// normalize returns the length, which becomes the distance budget.
		int distance = VectorMath.normalize(this.heading, this.heading);
		int travelled;
		if((travelled = this.advanceDistance(this.position, this.heading, distance)) >= 0) {
			this.correctPosition();
			// The remainder continues along the heading as correctPosition left it.
			int remaining = distance - travelled;
			target[0] = this.position[0] + (((this.heading[0] ^ remaining) & 0x8000000) != 0?-(int)((long)-this.heading[0] * (long)remaining >> 16):(int)((long)this.heading[0] * (long)remaining >> 16));
			target[1] = this.position[1] + (((this.heading[1] ^ remaining) & 0x8000000) != 0?-(int)((long)-this.heading[1] * (long)remaining >> 16):(int)((long)this.heading[1] * (long)remaining >> 16));
			int travelledAgain;
			if((travelledAgain = this.advanceDistance(this.position, this.heading, remaining)) >= 0) {
				this.findEscape(this.position, scratchVel);
				// Halving the escape direction makes each attempt push the target half a pixel off
				// the wall for a unit direction.
				scratchVel[0] = ((scratchVel[0] ^ 0x8000) & 0x8000000) != 0?-(int)(-scratchVel[0] * 32768L >> 16):(int)(scratchVel[0] * 32768L >> 16);
				scratchVel[1] = ((scratchVel[1] ^ 0x8000) & 0x8000000) != 0?-(int)(-scratchVel[1] * 32768L >> 16):(int)(scratchVel[1] * 32768L >> 16);
				int slide = remaining - travelledAgain;
				// Steps start at the smaller of 4 pixels and the blocked remainder and halve while
				// above 1 pixel, so a remainder of 10 tries 4 and 2, one of 3 tries 3 and 1.5;
				// each step gets up to five pushes.
				int step = 262144 < slide?262144:slide;

				// Try shorter moves, each pushed out along the escape direction, until one is free.
				do {
					target[0] = this.position[0] + (((this.heading[0] ^ step) & 0x8000000) != 0?-(int)((long)-this.heading[0] * (long)step >> 16):(int)((long)this.heading[0] * (long)step >> 16));
					target[1] = this.position[1] + (((this.heading[1] ^ step) & 0x8000000) != 0?-(int)((long)-this.heading[1] * (long)step >> 16):(int)((long)this.heading[1] * (long)step >> 16));

					for(int attempt = 0; attempt <= 4; ++attempt) {
						target[0] += scratchVel[0];
						target[1] += scratchVel[1];
						if(!isBlocked(target)) {
							this.position[0] = target[0];
							this.position[1] = target[1];
							this.correctPosition();
							return true;
						}
					}
				} while((step >>= 1) > 65536);

				// With no free slide the ball stays where the second advance left it and its
				// velocity is halved.
				this.velocity[0] = ((this.velocity[0] ^ 0x8000) & 0x8000000) != 0?-(int)(-this.velocity[0] * 32768L >> 16):(int)(this.velocity[0] * 32768L >> 16);
				this.velocity[1] = ((this.velocity[1] ^ 0x8000) & 0x8000000) != 0?-(int)(-this.velocity[1] * 32768L >> 16):(int)(this.velocity[1] * 32768L >> 16);
				return false;
			}
		}

		// Reached only when a move ends without contact, the one place hitAny is cleared.
		this.hitAny = false;
		return true;
	}
}
