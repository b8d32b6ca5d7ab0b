/*
 * Packs tile or route-layer parameters into bits and turns them into a short text key. The key is
 * a 'G' prefix when kind is 1, otherwise 'T', followed by one character per 6 bits taken from a
 * 64-symbol alphabet, with trailing '+' symbols removed. setValues stores the fields and clears
 * the cached key. getEncoded and encode write only when no key is cached, so each set of values is
 * encoded once.
 */
package unnamed;

public final class PackedEncoder
{

    private String encoded;
    public int type;
    public int count;
    public int xValue;
    public int yValue;
    public int kind;
    public int mode;
    private int level;
    private int bearing;
    public boolean reversed;
    private TileKey routeParams;

    public PackedEncoder()
    {
        encoded = "";
    }

    public PackedEncoder(String encoded) {
        this.encoded = encoded;
    }

    public final void setValues(int level, boolean reversed, int mode, int kind, int type, int bearing, int xValue, int yValue, int count, TileKey routeParams)
    {
        encoded = "";
        this.level = level;
        this.reversed = reversed;
        this.mode = mode;
        this.kind = kind;
        this.type = type;
        this.bearing = bearing;
        this.xValue = xValue;
        this.yValue = yValue;
        this.count = count;
        this.routeParams = routeParams;
    }

    public final String getEncoded(){
        if (encoded.equals(""))
        {
            byte[] bits = new byte[64];
            write(new BitStream(bits));
        }
        return encoded;
    }

    public final String encode(BitStream packbits)
    {
        if(encoded.equals(""))
        {
            write(packbits);
        }
        return encoded;
    }

    public final void write(BitStream packbits)
    {
        packbits.writeBits(type & 0xf, 4);
        packbits.writeBits(count, 4);
        // With count 0 no width field is written and 15 bits per coordinate are used.
        int xyBits = 15;
        if(count > 0)
        {
            xyBits = Math.max(BitUtil.bitLength(xValue), BitUtil.bitLength(yValue));
            packbits.writeBits(xyBits, 4);
        }
        // For widths above 8, the low bytes of x and y go first, then the remaining high bits of
        // each; for example width 10 writes 8, 8, 2 and 2 bits.
        if(xyBits > 8)
        {
            packbits.writeBits(xValue & 0xff, 8);
            packbits.writeBits(yValue & 0xff, 8);
            packbits.writeBits(xValue >> 8, xyBits - 8);
            packbits.writeBits(yValue >> 8, xyBits - 8);
        } else
        {
            packbits.writeBits(xValue, xyBits);
            packbits.writeBits(yValue, xyBits);
        }
        packbits.writeBits(mode, 4);
        packbits.writeBits(level & 0xf, 4);
        if(kind != 1)
        {
            // Bearing's low 6 bits go as two 3-bit groups, but only when kind is not 1. The 2-bit
            // flag below is written for every kind, and a value of 64 or more adds bits 6 and up
            // in 7 more bits.
            packbits.writeBits(bearing & 7, 3);
            packbits.writeBits(bearing >> 3, 3);
        }
        int bearingLength = 0;
        if(bearing >= 64)
        {
        	bearingLength = 1;
        }
        packbits.writeBits(bearingLength, 2);
        if(bearingLength == 1){
            packbits.writeBits(bearing >> 6, 7);
        }
        packbits.writeBits(type >> 4,1);

        // reversed is stored inverted: false writes a 1 bit.
        if(reversed)
            packbits.writeBit(false);
        else
            packbits.writeBit(true);

        if(mode == 1)
            if (routeParams == null)
                System.out.println("No routeID in route layer params");
            else
                routeParams.write(packbits);
        // each output character carries 6 bits
        int size = (packbits.bitLength() + 5) / 6;
        StringBuffer strbuf = new StringBuffer(size + 1);
        if(kind == 1)
        {
            strbuf.append('G');
        } else
        {
            strbuf.append('T');
        }
        packbits.rewind();
        for(int i = 0; i < size; i++)
        {
            // Each 6-bit group indexes the alphabet, where 0 maps to '+'.
            int j = packbits.readBits(6) & 0xff;
            strbuf.append("+-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(j));
        }

        // drop trailing zero digits
        int i = strbuf.length() - 1;
        // The prefix is 'G' or 'T' and never '+', so the loop stops at the prefix at worst.
        while (strbuf.charAt(i) == '+') {
            strbuf.deleteCharAt(i);
            i--;
        }
        encoded = strbuf.toString();
    }
}
