/*
 * Estimates where to wrap a text in the default font, storing up to ten line-end positions in
 * lineBreaks, and keeps a countdown in timeLeft that elapse lowers.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextLineBreaker
{
	private final char[] chars;
	private int[] lineBreaks;
	public long startTime;
	public int timeLeft;
	public int percent;

	public TextLineBreaker( String text , int maxDelayMs )
	{
		super();
		if ( text == null )
		{
			throw new NullPointerException();
		}
		this.chars = text.toCharArray();
		// Only 1 to 100 is accepted; the value itself is not stored.
		if ( maxDelayMs < 1 || maxDelayMs > 100 )
		{
			throw new IllegalArgumentException();
		}
		else
		{
			this.timeLeft = -1;

			this.percent = 1;
			this.startTime = System.currentTimeMillis();
			return;
		}
	}

	/**
	 * Works from the average character width in hundredths of a pixel: a text 600 pixels wide in
	 * 100 characters averages 600, so each line aims at 23200 / 600 = 38 characters. Empty text
	 * leaves all ten entries 0; a text needing more than ten lines stops at ten without storing
	 * its end.
	 */
	public final void computeLineBreaks()
	{
		final int MAX_BREAKS = 10;
		final int LINE_TARGET_WIDTH = 23200;

		this.lineBreaks = new int[MAX_BREAKS];
		char[] charSequence = this.chars;
		if ( this.chars.length == 0 )
		{
			return;
		}
		Font font = Font.getDefaultFont();
		int totalWidth = font.charsWidth( charSequence , 0 , this.chars.length );
		final int scale = 100;
		int avgCharWidth = totalWidth * scale / charSequence.length;
		int lastBreakPos = 0;
		int breakIndex = 0;
		while (breakIndex < MAX_BREAKS)
		{
			int estLength = LINE_TARGET_WIDTH / avgCharWidth;
			int searchStart = lastBreakPos + estLength;
			if ( searchStart >= charSequence.length )
			{
				this.lineBreaks[breakIndex] = charSequence.length;
				break;
			}

			// step back to the previous space; without one the line is cut hard
			while ( charSequence[searchStart] != 32 )
			{
				if ( --searchStart < lastBreakPos )
				{
					searchStart = lastBreakPos + estLength;
					break;
				}
			}

			// A line that ended at a space starts the next one after it; a hard cut starts the
			// next line at the cut itself.
			this.lineBreaks[breakIndex++] = searchStart;

			if ( charSequence[searchStart] != 32 && charSequence[searchStart] != 9 )
			{
				lastBreakPos = searchStart;
			}
			else
			{
				lastBreakPos = searchStart + 1;
			}
		}
	}

	public final void elapse( long elapsedMs )
	{
		this.timeLeft = (int) (this.timeLeft - elapsedMs);
	}
}
