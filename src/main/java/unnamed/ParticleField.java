/*
 * Animates colored rectangle outlines that move rightward and respawn at the left edge after
 * passing the right edge. spawn must run first to allocate the particles array. update moves each
 * 16.16 position by its speed times Pinball.deltaTime, and render outlines every particle inside a
 * full-screen clip. initParticle gives later indices faster speeds and colors further along the
 * palette gradient.
 */
package unnamed;

import com.crazycorporation.j2me.pinball.Pinball;

import javax.microedition.lcdui.Graphics;

public final class ParticleField {

	/**
	 * Null until spawn runs; the columns are x and y in 16.16, width and height in whole pixels, x
	 * and y speed in 16.16, then an RGB color.
	 */
	public int[][] particles = null;

	/**
	 * Gradient stops: indices below 127 blend the first entry into the second, and the rest blend
	 * the second into the third.
	 */
	public static final int[] palette = new int[] {
		0x23012F,
		0x030454,
		0x13055B
	};

	public int time = 0;

	// Methods related to get random numbers

	public static final int nextRandom() {
		return Level.random();
	}

	// Random 16.16 value between the two bounds; the sign test and the product each draw a fresh random number
	public static final int randomBetween(int minFixed16, int maxFixed16) {
		int range = maxFixed16 - minFixed16;
		return minFixed16
				+ (((nextRandom() ^ range) & 0x8000000) != 0
						? -(int) ((long) -nextRandom() * range >> 16)
						: (int) ((long) nextRandom() * range >> 16));
	}



	// Methods to manage the color pallete
	public final int blendColor(int t0_255, int colorA, int colorB) {
		// Each 8-bit channel is mixed as (a*(255-t) + b*t)>>8, so t=0 gives colorA slightly
		// darkened (255 becomes 254); e.g. t=128 mixing red 0x23 with 0x03 gives (35*127+3*128)>>8
		// = 18.
		int inv = 255 - t0_255;
		int r = ((colorA>>16&255)*inv + (colorB>>16&255)*t0_255)>>8<<16;
		int g = ((colorA>>8&255)*inv + (colorB>>8&255)*t0_255)>>8<<8;
		int b = ((colorA&255)*inv + (colorB&255)*t0_255)>>8;
		return r|g|b;
	}

	public final int paletteColor(int index0_255) {
		// Index 200 takes the upper branch with k=(200-127)*2=146; the clamp keeps k within 0..255
		// even for indices outside that range.
		if (index0_255<127) {
			int k = index0_255*2<0?0:index0_255*2>255?255:index0_255*2;
			return blendColor(k, palette[0], palette[1]);
		} else {
			int k = (index0_255-127)*2<0?0:(index0_255-127)*2>255?255:(index0_255-127)*2;
			return blendColor(k, palette[1], palette[2]);
		}
	}



	// Methods for particle life cycle
	public final void initParticle(final int particleIndex) {
		int count = particles.length;
		// Remaining share of the array after this particle, in 16.16
		int share = (int)(((long)(count - particleIndex < 0 ? -(-(count - particleIndex)<<16) : count - particleIndex<<16)<<16)
				/(count < 0 ? -(-count<<16) : count<<16));
		// inv is particleIndex/count in 16.16 and squared is its square, so speed grows
		// quadratically with index: count=10, index=5 gives inv=32768, squared=16384 and
		// speedX=16384*32=524288 (8.0), while index 0 gets speed 0.
		int inv = 65536 - share;
		int squared = ((inv ^ inv) & 0x8000000) != 0
				? -(int)((long)(-65536 - share) * inv >> 16)
				: (int)((long)inv * inv >> 16);
		int speedX = ((squared ^ 0x200000) & 0x8000000) != 0
				? -(int)(-squared * 2097152L >> 16)
				: (int)(squared * 2097152L >> 16);

		// Width and height are drawn in 16.16, between an eighth and half the screen width and
		// between 4 and a quarter of the screen height, then truncated toward zero to whole pixels
		// below.
		particles[particleIndex][2] = randomBetween(GameScreen.screenWidth >> 3 << 16, GameScreen.screenWidth >> 1 << 16);
		particles[particleIndex][3] = randomBetween(4*65536, GameScreen.screenHeight >> 2 << 16);

		particles[particleIndex][4] = speedX;
		particles[particleIndex][5] = 0;

		particles[particleIndex][6] = paletteColor(255*particleIndex/count);
		particles[particleIndex][2] = particles[particleIndex][2]<0?-(-particles[particleIndex][2]>>16):particles[particleIndex][2]>>16;
		particles[particleIndex][3] = particles[particleIndex][3]<0?-(-particles[particleIndex][3]>>16):particles[particleIndex][3]>>16;
	}

	public final void spawn(int reserved, int count) {
		particles = new int[count][7];

		for (int i = 0; i < count; i++) {

			// Start positions cover the whole screen in 16.16; initParticle then sets only size,
			// speed and color.
			particles[i][0] = randomBetween(0, (GameScreen.screenWidth*65536));
			particles[i][1] = randomBetween(0, (GameScreen.screenHeight*65536));

			initParticle(i);
		}
	}

	public final void update() {
		int delta = Pinball.deltaTime;
		time += ((delta ^ -402653184) & 0x8000000) != 0
				? -(int)(-delta * -402653184L >> 16)
				: (int)(delta * -402653184L >> 16);

		int screenWidth = (GameScreen.screenWidth*65536);

		for (int i = 0; i < particles.length; i++) {
			particles[i][0] += ((particles[i][4] ^ delta) & 0x8000000) != 0
					? -(int)((long)-particles[i][4] * delta >> 16)
					: (int)((long)particles[i][4] * delta >> 16);
			particles[i][1] += ((particles[i][5] ^ delta) & 0x8000000) != 0
					? -(int)((long)-particles[i][5] * delta >> 16)
					: (int)((long)particles[i][5] * delta >> 16);

			// Past the right edge the particle is re-rolled and placed at minus its new width, so
			// it slides back in from the left and keeps its y.
			if (particles[i][0] >= screenWidth) {
				initParticle(i);
				particles[i][0] = -(particles[i][2]<0?-(-particles[i][2]<<16):particles[i][2]<<16);
			}
		}
	}

	public final void render(Graphics g) {
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		for (int i = 0; i < particles.length; i++) {
			g.setColor(particles[i][6]);
			// Positions go from 16.16 to pixels by truncation toward zero; width and height are
			// already stored as pixels.
			g.drawRect(particles[i][0]<0?-(-particles[i][0]>>16):particles[i][0]>>16, particles[i][1]<0?-(-particles[i][1]>>16):particles[i][1]>>16, particles[i][2], particles[i][3]);
		}
	}


}
