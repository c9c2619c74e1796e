/*
 * Fixed-point helpers in 16.16 format (65536 is 1.0). loadTables must run before interpolate,
 * because interpolate reads lookupTable. sqrtFixed and parseFixed need no tables.
 */
package unnamed;

import com.crazycorporation.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.IOException;


public final class FixedMath{
	public static int		lookupTable[] = null;
    public static int		secondaryTable[] = null;

    /**
     * The resource holds two blocks, each a short count followed by that many ints. On a read
     * error the exception is ignored, and a table not yet allocated stays null.
     */
    public static final void loadTables(){
        DataInputStream in = new DataInputStream(Application.instance.getClass().getResourceAsStream("/math.bin"));
        try
        {
            int count = in.readShort();
            lookupTable = new int[count];
            for(int i = 0; i < count; i++)
                lookupTable[i] = in.readInt();

            count = in.readShort();
            secondaryTable = new int[count];
            for(int i = 0; i < count; i++)
                secondaryTable[i] = in.readInt();

        } catch(IOException ioex) { }
        try { in.close(); } catch(IOException ioex) { }
    }

    // linear interpolation between neighbouring table entries, fraction in the low 16 bits
    public final static int interpolate(int value)
    {
        // Bits 16 to 23 pick the table entry and the low 16 bits weight it against the next entry.
        // For example, 0x28000 gives index 2 and fraction 0x8000, so the result is the mean of
        // entries 2 and 3. Index + 1 must also be inside the table.
        int index = value >> 16 & 0xff;
        int frac = value & 0xffff;
        return (((lookupTable[index] ^ 0x10000 - frac) & 0x8000000) != 0 ? -(int)((long)-lookupTable[index] * (0x10000 - frac) >> 16) : (int)((long)lookupTable[index] * (0x10000 - frac) >> 16))
                + (((lookupTable[index + 1] ^ frac) & 0x8000000) != 0 ? -(int)((long)-lookupTable[index + 1] * frac >> 16) : (int)((long)lookupTable[index + 1] * frac >> 16));
    }

    /**
     * Greedy digit-by-digit root: a candidate bit is kept when the increase in the square,
     * (2*result + bit) * bit, fits in the remainder. For 4.0 (262144), the first candidate adds
     * 4.0 and is rejected; 131072 then adds exactly 262144 and is kept, giving 2.0.
     */
    public final static int sqrtFixed(int value)
    {
        int primaryBit = value > 65536 ? value : 65536;
        int remainder = value;

        int result = 0;
        do
        {
            long product = (long)primaryBit * ((result << 1) + primaryBit) >> 16;
            if(product <= remainder)
            {
                remainder -= product;
                result += primaryBit;
            }
        } while((primaryBit >>= 1) != 0);

        return result;
    }
    public final static int parseFixed(String value)
    {
        long result = 0L;
        // factor stays 0 until a '.' is seen, since 0 * 10 is 0. After the point it grows tenfold
        // per digit. "1.5" gives result 15 and factor 10, so (15 << 16) / 10 = 98304, which is
        // 1.5. A '-' anywhere negates, and other characters are skipped.
        int factor = 0;
        boolean isNegative = false;

        for(int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            if(ch == '.')
                factor = 1;
            else
            if(ch == '-')
                isNegative = true;
            else
            if(ch >= '0' && ch <= '9')
            {
                result *= 10L;
                factor *= 10;
                result += ch - 48;
            }
        }

        if(isNegative)
            result = -result;
        // "3." leaves factor at 1, so it takes the integer path below, like "3".
        if(factor > 1)
            return (int)((result << 16) / factor);
        int intValue = (int)result;
        // The shift is done on the magnitude and then negated, so -2 becomes -131072.
        if(intValue < 0) return -((-intValue)<<16);
        else return (int)result<<16;
    }
}
