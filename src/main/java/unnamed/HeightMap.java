/*
 * Holds a grayscale height field as one unsigned byte per cell in a row-major array. The array is
 * filled from a raw classpath resource or from a rectangle of a source buffer, and other maps can
 * be pasted into it. Heights are read back as 16.16 fixed-point values. They feed surface normals,
 * built by forward differences and bilinear blending, and a 2D ray march that moves one cell per
 * major-axis step until a cell reaches a given height. setRegion, called directly or through
 * loadResource, sizes the array and sets the scale used by the normals.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

// grayscale height field + simple raycast
public final class HeightMap {
	public byte[] pixels;
	public int width=0;
	public int height=0;
	/**
	 * Cell count of the last source buffer given to setRegion; source indices at or past it read
	 * as zero.
	 */
	public int sourceLength=0;
	
	/**
	 * Z component given to each gradient before normalizing, in the same 16.16 units as the height
	 * differences; setRegion sets it from its divisor.
	 */
	public int scale=65536;

	public final void loadResource(String resourcePath, int divisor, int sourceW, int sourceH) {
		final byte[] buffer=readResource(resourcePath, sourceW, sourceH);
		setRegion(buffer, divisor, sourceW, sourceH, new Rect(0, 0, sourceW, sourceH));
	}

	/**
	 * Reads up to sourceW*sourceH raw bytes, looping because one read may return fewer than asked.
	 * Reading stops at a full buffer or when read returns zero or end of stream, and unfilled
	 * bytes stay zero. An IOException while reading returns null, and the finally block closes the
	 * stream either way, ignoring close errors.
	 */
	public final byte[] readResource(String resourcePath, int sourceW, int sourceH) {
		int totalRead=0;
		final byte[] buffer=new byte[sourceW*sourceH];
		InputStream input=this.getClass().getResourceAsStream(resourcePath);
		try {
			int count;
			while(totalRead<buffer.length&&(count=input.read(buffer, totalRead, buffer.length-totalRead))>0)
				totalRead+=count;
		} catch(IOException e) {
			return null;
		} finally {
			try { input.close(); } catch(IOException e) {}
		}
		return buffer;
	}

	public final void setRegion(byte[] source, int divisor, int sourceW, int sourceH, Rect region) {
		// Equals floor(divisor/255), done in long so divisor<<16 cannot overflow; divisor 16711680
		// (255*65536) gives 65536, which is 1.0.
		scale=(int)(((long)divisor<<16)/0xff0000L);
		width=region.width;
		height=region.height;
		pixels=new byte[width*height];
		sourceLength=sourceW*sourceH;
		
		for(int iy=0; iy<height; iy++) {
			for(int ix=0; ix<width; ix++) {
				int idx=ix+(iy*width);
				// Source index uses sourceW as the stride plus the region offset; only indices at
				// or past sourceLength are replaced by zero, so the column is not checked on its
				// own.
				int sidx=(ix+region.x)+((iy+region.y)*sourceW);
				if(sidx>=sourceLength) {
					pixels[idx]=0;
				} else {
					pixels[idx]=source[sidx];
				}
			}
		}
	}

	/**
	 * Copies overlay cells with the overlay's top-left at (dstX, dstY); indices are not clipped,
	 * so the caller must keep the overlay inside this map.
	 */
	public final void blit(HeightMap overlay, int dstX, int dstY) {
		for(int iy=0; iy<overlay.height; iy++) {
			for(int ix=0; ix<overlay.width; ix++) {
				int dstIdx=(ix+dstX)+((iy+dstY)*width);
				int srcIdx=ix+iy*overlay.width;
				pixels[dstIdx]=overlay.pixels[srcIdx];
			}
		}
	}

	// heightmap sampler
	public final int sampleHeight(int x, int y) {
		if(x<0||x>=width)return 0;
		if(y<0||y>=height)return 0;
		// Masking makes the byte 0..255 and the shift puts it in the integer part of 16.16, so a
		// pixel of 200 returns 13107200; cells outside the map read as height 0.
		return((pixels[x+(y*width)])&0xff)<<16;
	}

	// normal estimator from neighbors
	public final void gradientAt(int[] output, int x, int y) {
		// Forward differences need the right and lower neighbours, so the last column and row,
		// like cells outside the map, report the flat vector (0, 0, 1.0).
		if(x<0||x>=(width-1)) {
			output[0]=0;
			output[1]=0;
			output[2]=65536;
			return;
		}
		if(y<0||y>=(height-1)) {
			output[0]=0;
			output[1]=0;
			output[2]=65536;
			return;
		}
		int offset=x+(y*width);
		// Components are height here minus the right neighbour and here minus the lower neighbour,
		// so x and y point toward lower ground, with scale as z.
		output[0]=((pixels[offset]&0xff)<<16)-((pixels[offset+1]&0xff)<<16);
		output[1]=((pixels[offset]&0xff)<<16)-((pixels[offset+width]&0xff)<<16);
		output[2]=scale;
		VectorMath.normalize(output, output); // normalize
	}

	public final void interpolateNormal(int[] output, int px, int py) {
		// Shifts by half a cell so samples count as stored at cell centres; px of 3.75 cells gives
		// 245760-32768=212992, so ix0=3 with weight 16384 (0.25) on column 4. Arithmetic shift
		// floors negative positions.
		px-=32768;
		py-=32768;
		int ix0=px>>16;
		int iy0=py>>16;
		int iblerpx=px&0x0000ffff;
		int iblerpy=py&0x0000ffff;
		gradientAt(leftTop, ix0, iy0);
		gradientAt(rightTop, ix0+1, iy0);
		gradientAt(leftBottom, ix0, iy0+1);
		gradientAt(rightBottom, ix0+1, iy0+1);
		// Bilinear blend in 16.16: each corner is scaled by its weight through a 64-bit product
		// shifted right 16. The top and bottom pairs are blended along x, with 1-fx on the left
		// and fx on the right, then the two rows along y. The weights sum to 65536, so equal
		// corners come out unchanged.
		leftTop[0]=(((((((leftTop[0])^(65536-(iblerpx)))&0x8000000)!=0)?-((int)((((long)(-leftTop[0]))*((65536-(iblerpx)))>>16))):((int)((((long)leftTop[0])*((65536-(iblerpx)))>>16))))));
		leftTop[1]=(((((((leftTop[1])^(65536-(iblerpx)))&0x8000000)!=0)?-((int)((((long)(-leftTop[1]))*((65536-(iblerpx)))>>16))):((int)((((long)leftTop[1])*((65536-(iblerpx)))>>16))))));
		leftTop[2]=(((((((leftTop[2])^(65536-(iblerpx)))&0x8000000)!=0)?-((int)((((long)(-leftTop[2]))*((65536-(iblerpx)))>>16))):((int)((((long)leftTop[2])*((65536-(iblerpx)))>>16))))));
		rightTop[0]=(((((((rightTop[0])^iblerpx)&0x8000000)!=0)?-((int)((((long)(-rightTop[0]))*iblerpx>>16))):((int)((((long)rightTop[0])*iblerpx>>16))))));
		rightTop[1]=(((((((rightTop[1])^iblerpx)&0x8000000)!=0)?-((int)((((long)(-rightTop[1]))*iblerpx>>16))):((int)((((long)rightTop[1])*iblerpx>>16))))));
		rightTop[2]=(((((((rightTop[2])^iblerpx)&0x8000000)!=0)?-((int)((((long)(-rightTop[2]))*iblerpx>>16))):((int)((((long)rightTop[2])*iblerpx>>16))))));
		leftTop[0]=leftTop[0]+rightTop[0];
		leftTop[1]=leftTop[1]+rightTop[1];
		leftTop[2]=leftTop[2]+rightTop[2];
		leftBottom[0]=(((((((leftBottom[0])^(65536-(iblerpx)))&0x8000000)!=0)?-((int)((((long)(-leftBottom[0]))*((65536-(iblerpx)))>>16))):((int)((((long)leftBottom[0])*((65536-(iblerpx)))>>16))))));
		leftBottom[1]=(((((((leftBottom[1])^(65536-(iblerpx)))&0x8000000)!=0)?-((int)((((long)(-leftBottom[1]))*((65536-(iblerpx)))>>16))):((int)((((long)leftBottom[1])*((65536-(iblerpx)))>>16))))));
		leftBottom[2]=(((((((leftBottom[2])^(65536-(iblerpx)))&0x8000000)!=0)?-((int)((((long)(-leftBottom[2]))*((65536-(iblerpx)))>>16))):((int)((((long)leftBottom[2])*((65536-(iblerpx)))>>16))))));
		rightBottom[0]=(((((((rightBottom[0])^iblerpx)&0x8000000)!=0)?-((int)((((long)(-rightBottom[0]))*iblerpx>>16))):((int)((((long)rightBottom[0])*iblerpx>>16))))));
		rightBottom[1]=(((((((rightBottom[1])^iblerpx)&0x8000000)!=0)?-((int)((((long)(-rightBottom[1]))*iblerpx>>16))):((int)((((long)rightBottom[1])*iblerpx>>16))))));
		rightBottom[2]=(((((((rightBottom[2])^iblerpx)&0x8000000)!=0)?-((int)((((long)(-rightBottom[2]))*iblerpx>>16))):((int)((((long)rightBottom[2])*iblerpx>>16))))));
		leftBottom[0]=leftBottom[0]+rightBottom[0];
		leftBottom[1]=leftBottom[1]+rightBottom[1];
		leftBottom[2]=leftBottom[2]+rightBottom[2];
		leftTop[0]=(((((((leftTop[0])^(65536-(iblerpy)))&0x8000000)!=0)?-((int)((((long)(-leftTop[0]))*((65536-(iblerpy)))>>16))):((int)((((long)leftTop[0])*((65536-(iblerpy)))>>16))))));
		leftTop[1]=(((((((leftTop[1])^(65536-(iblerpy)))&0x8000000)!=0)?-((int)((((long)(-leftTop[1]))*((65536-(iblerpy)))>>16))):((int)((((long)leftTop[1])*((65536-(iblerpy)))>>16))))));
		leftTop[2]=(((((((leftTop[2])^(65536-(iblerpy)))&0x8000000)!=0)?-((int)((((long)(-leftTop[2]))*((65536-(iblerpy)))>>16))):((int)((((long)leftTop[2])*((65536-(iblerpy)))>>16))))));
		leftBottom[0]=(((((((leftBottom[0])^iblerpy)&0x8000000)!=0)?-((int)((((long)(-leftBottom[0]))*iblerpy>>16))):((int)((((long)leftBottom[0])*iblerpy>>16))))));
		leftBottom[1]=(((((((leftBottom[1])^iblerpy)&0x8000000)!=0)?-((int)((((long)(-leftBottom[1]))*iblerpy>>16))):((int)((((long)leftBottom[1])*iblerpy>>16))))));
		leftBottom[2]=(((((((leftBottom[2])^iblerpy)&0x8000000)!=0)?-((int)((((long)(-leftBottom[2]))*iblerpy>>16))):((int)((((long)leftBottom[2])*iblerpy>>16))))));
		output[0]=leftTop[0]+leftBottom[0];
		output[1]=leftTop[1]+leftBottom[1];
		output[2]=leftTop[2]+leftBottom[2];
	}

	/**
	 * Scratch vectors for interpolateNormal, static and so shared by every instance; overlapping
	 * calls from several threads would overwrite each other's corners.
	 */
	static private int[] leftTop=new int[3];
	static private int[] rightTop=new int[3];
	static private int[] leftBottom=new int[3];
	static private int[] rightBottom=new int[3];

	// cast a ray with grid-hops until hit or gone
	public final int traceRay(int[] rd, int[] ro, int groundZ, int maxT) {
		// Marches from ro along rd in the xy plane, both 16.16. Returns the ray parameter t, in
		// units of rd, of the first cell at or above groundZ; returns 0 if the start cell already
		// is, or -65536 (-1.0) on a miss.
		int[] pos=new int[]{ro[0], ro[1]};
		int z=0;
		int iax=pos[0];
		// Cell index truncates toward zero, so -1.5 maps to cell -1; negative cells are off the
		// map and read height 0.
		iax=(iax<0)?-((-(iax)>>16)):(iax>>16);
		int iay=pos[1];
		iay=(iay<0)?-((-(iay)>>16)):(iay>>16);
		z=sampleHeight(iax, iay);
		if(z>=groundZ)return 0;
		int fracx, fracy;
		int stepX, stepY;
		int nextDist=0;
		int iDistDelta, iDistDeltaAbs;
		// The axis with the larger |rd| component moves one whole cell per hop while the other
		// advances by the matching fraction, so one cell per major-axis column is sampled. If both
		// components are zero, the division by rd[1] throws ArithmeticException.
		if((rd[0]<0?-rd[0]:rd[0])>(rd[1]<0?-rd[1]:rd[1])) {
			// 2^32/rd is 1/rd in 16.16, the t per unit of x; rd[0]=32768 (0.5) gives 131072 (2.0),
			// and stepY becomes 2.0*rd[1].
			iDistDelta=(int)(4294967296L/rd[0]);
			iDistDeltaAbs=(iDistDelta<0)?-iDistDelta:iDistDelta;
			stepY=(((((iDistDeltaAbs)^rd[1])&0x8000000)!=0)?-((int)((((long)(-iDistDeltaAbs)))*rd[1]>>16)):((int)((((long)iDistDeltaAbs)*rd[1]>>16))));
			stepX=(rd[0]>0)?(1<<16):(rd[0]<0)?-(1<<16):0;
			if(rd[0]>0) {
				// First hop to the next grid line: from x=2.25 with rd[0]=0.5, (1.0-0.25)*2.0
				// gives t=1.5. x is set to the lower edge of the cell entered (3.0), so its index
				// reads back right, and y moves by t*rd[1].
				fracx=((((65536-(pos[0]&0xffff))^iDistDeltaAbs)&0x8000000)!=0)?-((int)((((long)(-(65536-(pos[0]&0xffff))))*iDistDeltaAbs>>16))):((int)((((long)(65536-(pos[0]&0xffff)))*iDistDeltaAbs>>16)));
				pos[0]=((pos[0]<0)?-(-pos[0]&~(0xffff)):(pos[0])&~(0xffff))+(1<<16);
				pos[1]+=(((((fracx)^rd[1])&0x8000000)!=0)?-((int)((((long)(-fracx)))*rd[1]>>16)):((int)((((long)fracx)*rd[1]>>16))));
			} else {
				// Toward negative x the distance is the fractional part and x lands on the next
				// cell down: from 2.25, t=0.25*iDistDeltaAbs and x becomes 1.0.
				fracx=((((pos[0]<0?-pos[0]&0xffff:pos[0]&0xffff)^iDistDeltaAbs)&0x8000000)!=0)?-((int)((((long)((-pos[0])<0?-pos[0]&0xffff:pos[0]&0xffff))*iDistDeltaAbs>>16))):((int)((((long)((pos[0])<0?-pos[0]&0xffff:pos[0]&0xffff))*iDistDeltaAbs>>16)));
				pos[0]=((pos[0]<0)?-(-pos[0]&~(0xffff)):(pos[0])&~(0xffff))-(1<<16);
				pos[1]+=(((((fracx)^rd[1])&0x8000000)!=0)?-((int)((((long)(-fracx)))*rd[1]>>16)):((int)((((long)fracx)*rd[1]>>16))));
			}
			nextDist=fracx;
			
		} else {
			// Same set-up with y as the major axis.
			iDistDelta=(int)(4294967296L/rd[1]);
			iDistDeltaAbs=(iDistDelta<0)?-iDistDelta:iDistDelta;
			stepX=(((((iDistDeltaAbs)^rd[0])&0x8000000)!=0)?-((int)((((long)(-iDistDeltaAbs)))*rd[0]>>16)):((int)((((long)iDistDeltaAbs)*rd[0]>>16))));
			stepY=(rd[1]>0)?(1<<16):(rd[1]<0)?-(1<<16):0;
			if(rd[1]>0) {
				fracy=((((65536-(pos[1]&0xffff))^iDistDeltaAbs)&0x8000000)!=0)?-((int)((((long)(-(65536-(pos[1]&0xffff))))*iDistDeltaAbs>>16))):((int)((((long)(65536-(pos[1]&0xffff)))*iDistDeltaAbs>>16)));
				pos[0]+=(((((fracy)^rd[0])&0x8000000)!=0)?-((int)((((long)(-fracy)))*rd[0]>>16)):((int)((((long)fracy)*rd[0]>>16))));
				pos[1]=((pos[1]<0)?-(-pos[1]&~(0xffff)):(pos[1])&~(0xffff))+(1<<16);
			} else {
				fracy=((((pos[1]<0?-pos[1]&0xffff:pos[1]&0xffff)^iDistDeltaAbs)&0x8000000)!=0)?-((int)((((long)((-pos[1])<0?-pos[1]&0xffff:pos[1]&0xffff))*iDistDeltaAbs>>16))):((int)((((long)((pos[1])<0?-pos[1]&0xffff:pos[1]&0xffff))*iDistDeltaAbs>>16)));
				pos[0]+=(((((fracy)^rd[0])&0x8000000)!=0)?-((int)((((long)(-fracy)))*rd[0]>>16)):((int)((((long)fracy)*rd[0]>>16))));
				pos[1]=((pos[1]<0)?-(-pos[1]&~(0xffff)):(pos[1])&~(0xffff))-(1<<16);
			}
			nextDist=fracy;
			
		}
		// Integer part of maxT plus 3 caps the loop. With the pre-decrement, maxT=10.0 allows at
		// most 12 samples, and the loop also ends once t reaches maxT.
		int maxIterations=(maxT<0?-((-(maxT)>>16)):(maxT>>16))+3;
		while(nextDist<maxT&&(--maxIterations)>0) {
			iax=pos[0];
			iax=(iax<0)?-((-(iax)>>16)):(iax>>16);
			iay=pos[1];
			iay=(iay<0)?-((-(iay)>>16)):(iay>>16);
			z=sampleHeight(iax, iay);
			// groundZ is compared with sampleHeight's 16.16 height, so off-map cells count as hits
			// only when groundZ is zero or less.
			if(z>=groundZ) {
				return nextDist;
			}
			pos[0]+=stepX;
			pos[1]+=stepY;
			
			// Every whole-cell hop along the major axis adds the same t.
			nextDist+=iDistDeltaAbs;
		}
		return-65536;
	}
}
