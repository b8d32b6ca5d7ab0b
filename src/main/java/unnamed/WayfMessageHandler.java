/*
 * Receives one message from the connection and turns a text message beginning with "//WAYF" into a
 * stored waypoint. parseWayf reads a type letter, space-terminated integers ending in a checksum,
 * and '}'-separated texts, then hands the waypoint to StorageManager and notifies the user. A
 * receive error or any malformed text raises the same alert from resource strings 74 and 389,
 * while other message kinds are ignored.
 */
package unnamed;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class WayfMessageHandler implements Runnable
{
	private MessageConnection connection;
	private String wayfPayload;
	private String address;
	private StringTable resources;

	public WayfMessageHandler( MessageConnection conn , StringTable res )
	{
		super();
		this.connection = conn;
		this.resources = res;
	}

	public final void run()
	{
		Message message;
		String payload = null;
		Notifier notifier;
		try
		{
			message = this.connection.receive();
		}
		catch ( IOException e )
		{
			notifier = Persister.getInstance().notifier;
			notifier.alert( this.resources.get((short) 74) , this.resources.get((short) 389) , 4);
			return;
		}
		if ( message instanceof TextMessage )
		{
			TextMessage textMessage = (TextMessage) message;
			// The sender address becomes the waypoint's address once normalized.
			this.address = textMessage.getAddress();
			payload = textMessage.getPayloadText();
			if ( payload != null && payload.startsWith("//WAYF"))
			{
				this.wayfPayload = payload.substring( "//WAYF".length() );
				this.parseWayf();
				return;
			}
			else
			{
				this.sendError();
				return;
			}
		}
		else
		{
			return;
		}
	}

	private void parseWayf()
	{
		int pos;
		int textCount;
		short metaCount;
		char typeChar;
		int coordinateCount;
		metaCount = 5;
		textCount = 0;
		pos = 0;
		int[] numbers = new int[ metaCount ];
		if ( this.wayfPayload.length() == 0 )
		{
			this.sendError();
			return;
		}
		// The letter is case-insensitive; F takes 2 numbers and 6 texts, R 4 numbers and 3 texts,
		// D 2 numbers and 2 texts and skips one extra character.
		typeChar = this.wayfPayload.toUpperCase().charAt( pos );
		switch ( typeChar )
		{
			case 'F':
				coordinateCount = 2;
				pos += 1;
				textCount = 6;
				break;
			case 'R':
				coordinateCount = 4;
				pos += 1;
				textCount = 3;
				break;
			case 'D':
				coordinateCount = 2;
				pos += 2;
				textCount = 2;
				break;
			default:
				this.sendError();
				return;
		}
		// Reads one more number than coordinateCount, the last being the checksum; each must end
		// in a space.
		for ( int bitIdx = 0; bitIdx <= coordinateCount; bitIdx++ )
		{
			int i = this.wayfPayload.indexOf( ' ' , pos );
			if ( i == -1 )
			{
				this.sendError();
				return;
			}
			String numString = this.wayfPayload.substring( pos , i );
			try
			{
				numbers[ bitIdx ] = Integer.parseInt( numString );
				pos = i + 1;
			}
			catch ( NumberFormatException e )
			{
				this.sendError();
				return;
			}
		}

		// The low bytes of the numbers are combined by XOR and then with 87. Example: 300 and 513
		// give 44 XOR 1 = 45, and 45 XOR 87 = 122, which must be the third number.
		int checksum = 0;
		int bitIdx = 0;
		for ( ; bitIdx < coordinateCount; bitIdx++ )
		{
			checksum ^= numbers[ bitIdx ] & 0xFF;
		}
		checksum = checksum ^ 87;

		if ( checksum != numbers[ coordinateCount ] )
		{
			this.sendError();
			return;
		}
		else
		{
			// numeric values arrive scaled by 10^8
			double scale = 1E08;
			for ( int i = 0; i < coordinateCount; i++ )
			{
				int bit = numbers[i];
				// Example: 123456789 becomes 1.23456789 before the conversion.
				double bitValue = bit;
				bitValue = bitValue / scale;
				int roundedBitInt = Utils.radiansToFixedPoint( bitValue );
				numbers[i] = roundedBitInt;
			}

			// text fields are separated by '}' and filled from the last one backwards
			String[] texts = new String[textCount];
			int i = textCount - 1;

			while (i >= 0)
			{
				int p = this.wayfPayload.indexOf( '}' , pos );

				// Once no '}' remains, slots above 0 become empty and slot 0 takes the rest of the
				// payload, so the last text needs no closing '}'.
				if ( p == -1 )
				{
					if ( i != 0 )
					{
						texts[i] = "";
						--i;
						continue;
					}
					else
					{
						p = this.wayfPayload.length();
					}
				}

				String endString = this.wayfPayload.substring( pos , p );
				texts[i] = endString;
				pos = p + 1;
				--i;
			}

			this.address = Utils.normalizeAddress( this.address );
			Waypoint waypoint;

			// F builds a type-5 waypoint with the texts in the order they appeared; R and D both
			// build a type-1 waypoint from the first two numbers and texts[1] and texts[0], the
			// last two texts in the message.
			switch ( typeChar )
			{
				case 'F':
					waypoint = new Waypoint( 5 , this.address , numbers[0] , numbers[1] ,
							texts[5] , texts[4] , texts[3] , texts[2] , texts[1] , texts[0] );
					break;

				default:
					waypoint = new Waypoint( 1 , this.address , numbers[0] , numbers[1] , texts[1] , texts[0] );
					break;
			}

			StorageManager.getInstance().addWaypoint( waypoint );
			Notifier notifier = Persister.getInstance().notifier;
			notifier.notifyWaypointReceived( this.address );
			return;
		}
	}

	private void sendError()
	{
		Notifier notifier = Persister.getInstance().notifier;
		notifier.alert( this.resources.get( (short) 74 ) , this.resources.get( (short) 389 ) , 4 );
	}
}
