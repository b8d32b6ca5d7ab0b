/*
 * Reads an attribute from a bit stream that is either copied from another attribute, a single
 * value or a list of values, each bitWidth bits wide; getValue answers every index from a single
 * stored value.
 */
package unnamed;

public final class IntArrayAttribute extends TileRef
{
	private int bitWidth;
	private int[] values;

	public IntArrayAttribute( int key , int idx , int valWidth )
	{
		this.index = idx;
		this.bitWidth = valWidth;
	}

	public final boolean decode( int tag , BitStream in , MapLayer mapLayer , TileRef attribute )
	{
		// first bit: take the value of the given attribute; second bit: a list follows instead of a single value
		boolean inherited;
		inherited = in.readBits(1) != 0;
		if ( inherited )
		{
			// With the inherit bit set and no attribute given, the current values stay as they
			// were.
			if ( attribute != null )
			{
				this.setValue(((IntArrayAttribute)attribute).getValue( 0 ));
			}
		}
		else
		{
			boolean hasList;
			hasList = in.readBits(1) != 0;
			if ( hasList )
			{
				// Five bits allow 0 to 31 entries.
				int count = in.readBits( 5 );
				this.values = new int[ count ];
				for ( int i = 0 ; i < count; i++ )
				{
					int pack = in.readBits(this.bitWidth);
					this.values[ i ] = pack;
				}
			}
			else
			{
				int pack = in.readBits(this.bitWidth);
				this.values = new int[1];
				this.values[ 0 ] = pack;
			}
		}
		return true;
	}

	public final void setValue( int value )
	{
		if ( this.values == null )
		{
			this.values = new int[1];
		}
		this.values[0] = value;
	}

	public final int getValue( int valueIdx )
	{
		// A single stored value answers any index.
		if ( this.values.length == 1 )
		{
			valueIdx = 0;
		}
		int value;
		value = this.values[valueIdx];
		return value;
	}
}
