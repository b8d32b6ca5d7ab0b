/*
 * Keeps the latest position fix and decides which position source may update it. Providers in the
 * providers array create PositionSource objects, and only the one held in currentSource has its
 * coordinate, fix, accuracy and signal reports accepted; calls from any other source are dropped.
 * Degree, minute and fraction values are packed into the signed integers posX and posY by
 * packCoordinate and unpacked again by setPosition. Switching to the internal GPS saves the
 * position and heading first, and restoreSavedState puts them back once it is released. readState
 * and writeState persist the chosen provider, the second provider's own state and the last fix as
 * typed records.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class GpsManager
{
	/**
	 * Shared by every instance and reused by each toCoordinateString call, which hands back a
	 * separate String through toString.
	 */
	private static StringBuffer tempBuf = new StringBuffer( 10 );
	public StringTable resources;

	/**
	 * Latitude as degrees, minutes and ten-thousandths of a minute; the -1 start values keep
	 * hasValidFix false until a report arrives.
	 */
	private int
			latDegrees = -1,
			latMinutes = -1,
			latFraction = -1;
	private char latHemisphere = 'X';
	public int
			lonDegrees = -1;
	private int
			lonMinutes = -1,
			lonFraction = -1;
	public char lonHemisphere = 'X';

	public short altitude;

	/**
	 * posX and posY hold the packed latitude and longitude; packCoordinate shows the scale.
	 */
	public int
			posX,
			posY,
			elevation,
			fixQuality;
	public long
			lastFixTime;
	/**
	 * Copies of posX, posY, lastFixTime and heading taken by switchToInternal and written back by
	 * restoreSavedState.
	 */
	public int
			savedPosX,
			savedPosY;
	public long
			savedFixTime;
	public int
			connectionState;
	public short
			heading = -1,
			hdop = -1,
			savedHeading = -1;
	public int
			velocity = -1;
	/**
	 * 32767 marks an unknown horizontal accuracy, and hasValidFix rejects any fix while it holds
	 * that value.
	 */
	public short
			horizontalAccuracy = 32767,
			verticalAccuracy = -1;
	private int signalStrength = 0;
	public ExternalProvider gpsSource = new ExternalProvider( 1 , this );
	private DeviceProvider bluetoothProvider = new DeviceProvider( 2 , this );
	/**
	 * Searched in this order by getProvider and readState when looking up a provider id.
	 */
	public final LocationProvider2 providers[] = { this.gpsSource , this.bluetoothProvider };
	/**
	 * activeProvider is the one chosen through setProvider; pendingProvider is the one restored by
	 * readState, and startProvider only starts it while it reports itself available.
	 */
	private LocationProvider2 activeProvider;
	private LocationProvider2 pendingProvider;
	public PositionSource currentSource;
	/**
	 * Set when switchToInternal had to release a running source, so resumeInternal knows to start
	 * a provider again.
	 */
	private boolean resumeNeeded = false;
	public FixListener listener;
	public boolean ready = false;
	public SatelliteInfo[] satellites;

	public static final int STATE_NOT_STARTED      = 0,
			STATE_SEARCHING        = 1,
			STATE_CONNECTED        = 2,
			STATE_DEAD             = 3,
			STATE_NOT_FOUND        = 4,
			STATE_DEACTIVATED      = 5,
			STATE_NO_RIGHTS        = 6,
			STATE_POS_TRYCONNECT   = 7,
			STATE_TERMINATING      = 8,
			STATE_WAIT_COOLDOWN    = 9,
			STATE_INVALID_COORDS   = 10;
	/**
	 * Record types understood by readState and writeState.
	 */
	private static final int
			ID_FIX_LOCATION = 45,
			ID_SAVED_PROVIDER = 47,
			ID_BLUETOOTH_RECEIVER = 44;

	static
	{
		// names of the connection states; not used further
		String connectionStatusStrings[] = {
				"NOT_STARTED" , "SEARCHING" , "CONNECTED" , "DEAD" , "NOT_FOUND" , "DEACTIVATED" , "NO_RIGHTS" , "POS_TRYCONNECT" , "TERMINATING" , "WAIT_COOLDOWN", "INVALID_COORDS"
		};
	}

	/**
	 * Returns the instance held by the Persister singleton rather than creating one.
	 */
	public static final GpsManager getInstance()
	{
		return Persister.getInstance().gpsManager;
	}

	public GpsManager( Persister ctx , StringTable strTab )
	{
		super();
		this.resources = strTab;

		// One slot per satellite number 1 to 32, filled from the last slot down to the first.
		this.satellites = new SatelliteInfo[ 32 ];
		int remaining = this.satellites.length;
		while ( remaining != 0 )
		{
			this.satellites[ --remaining ] = new SatelliteInfo();
		}
	}

	/**
	 * A reported accuracy of 0 is stored as 32767, so a source that gives no accuracy leaves
	 * hasValidFix false.
	 */
	public final void setHorizontalAccuracy( PositionSource source , short accuracy )
	{
		if ( source != this.currentSource )
		{
			return;
		}
		if ( accuracy != 0 )
		{
			this.horizontalAccuracy = accuracy;
		}
		else
		{
			this.horizontalAccuracy = 32767;
		}
	}

	public final void setVerticalAccuracy( PositionSource source , short accuracy )
	{
		if ( source == this.currentSource)
		{
			this.verticalAccuracy = accuracy;
		}
	}

	public final synchronized void setSignal( PositionSource source , int signal )
	{
		if ( this.currentSource == source )
		{
			this.signalStrength = signal;
		}
	}

	public final short getSignal()
	{
		// The cast keeps only the low 16 bits of the stored int.
		return (short) this.signalStrength;
	}

	/**
	 * Linear search by id; returns null when no provider matches.
	 */
	public final LocationProvider2 getProvider( int id )
	{
		for ( int i = 0; i < this.providers.length; i++ )
		{
			LocationProvider2 provider = this.providers[i];
			if ( provider.id == id )
			{
				return provider;
			}
		}
		return null;
	}

	public final synchronized boolean hasInternalGps()
	{
		return this.isInternalGps();
	}

	public final synchronized boolean isInternalGps()
	{
		if ( this.currentSource != null )
		{
			if ( this.currentSource instanceof InternalGps )
			{
				return true;
			}
		}
		return false;
	}

	public final synchronized String getProviderName()
	{
		if ( this.activeProvider != null )
		{
			return activeProvider.getName();
		}
		else
		{
			return null;
		}
	}

	public final synchronized String getProviderDetails()
	{
		if ( this.activeProvider != null )
		{
			return activeProvider.getDetails();
		}
		else
		{
			return null;
		}
	}

	public final boolean isIdle()
	{
		// True only with no active provider, no available pending provider and no gpsSource.
		return ( this.activeProvider == null ) && ( this.pendingProvider == null || !pendingProvider.isAvailable() ) && ( this.gpsSource == null );
	}

	/**
	 * Each record type reads exactly what writeState wrote for it: an int id, the second
	 * provider's own state, or a long time followed by two ints.
	 */
	public final synchronized void readState( int type , DataInput file ) throws IOException
	{
		if ( type == GpsManager.ID_SAVED_PROVIDER )
		{
			int id = file.readInt();
			for ( int i = 0; i < this.providers.length; i++ )
			{
				LocationProvider2 provider = this.providers[i];
				// An id matching no provider leaves pendingProvider as it was.
				if ( provider.id == id )
				{
					this.pendingProvider = provider;
					break;
				}
			}
		}
		else if ( type == GpsManager.ID_BLUETOOTH_RECEIVER )
		{
			this.bluetoothProvider.readState( file );
		}
		else if ( type == GpsManager.ID_FIX_LOCATION )
		{
			final long fixTime = file.readLong();
			final int x = file.readInt();
			final int y = file.readInt();
			this.posX = x;
			this.posY = y;
			this.lastFixTime = fixTime;
			// Rebuilds the degree, minute and fraction fields from the packed position so
			// toCoordinateString and hasValidFix reflect the restored fix.
			this.setPosition( this.posX , this.posY );
		}
	}

	public final synchronized void writeState( int type , DataOutput file ) throws IOException
	{
		if ( type == GpsManager.ID_SAVED_PROVIDER )
		{
			// Without an active provider nothing is written for this record.
			if ( this.activeProvider != null )
			{
				file.writeInt( this.activeProvider.id );
			}
		}
		else if ( type == GpsManager.ID_BLUETOOTH_RECEIVER )
		{
			this.bluetoothProvider.writeState( file );
		}
		else if ( type == GpsManager.ID_FIX_LOCATION )
		{
			int posX = 0;
			int posY = 0;
			long fixTime = 0;
			// while the internal GPS runs, the position from before it was started is saved
			if ( this.isInternalGps() )
			{
				posX = this.savedPosX;
				posY = this.savedPosY;
				fixTime = this.savedFixTime;
			}
			else
			{
				posX = this.posX;
				posY = this.posY;
				fixTime = this.lastFixTime;
			}
			// A fix is only written when one was ever taken and the connection is not dead, so
			// this record can be empty.
			if ( fixTime > 0 && ( this.connectionState != STATE_DEAD ) )
			{
				file.writeLong( fixTime );
				file.writeInt( posX );
				file.writeInt( posY );
			}
		}
	}

	/**
	 * Tries the active provider first, then the pending one if available, then gpsSource; returns
	 * false only when none of them can be started.
	 */
	public final synchronized boolean startProvider()
	{
		if ( this.activeProvider != null )
		{
			activeProvider.start();
			return true;
		}
		else if ( this.pendingProvider != null && pendingProvider.isAvailable() )
		{
			pendingProvider.start();
			return true;
		}
		else if ( this.gpsSource != null )
		{
			gpsSource.start();
			return true;
		}
		else
		{
			return false;
		}
	}

	public final synchronized void setProvider( LocationProvider2 provider )
	{
		// If the internal GPS is current it is released and the saved position restored before the
		// old source is dropped and the new one acquired.
		this.restoreSavedState();
		this.releaseSource();
		this.activeProvider = provider;

		this.currentSource = activeProvider.createSource();
		this.currentSource.acquire();
	}

	/**
	 * Detaches currentSource under the monitor, then releases it outside this block; callers that
	 * are themselves synchronized still hold the lock during the release.
	 */
	public final void releaseSource()
	{
		PositionSource source;
		synchronized ( this )
		{
			if ( this.currentSource == null )
			{
				return;
			}
			source = this.currentSource;
			this.currentSource = null;
			// currentSource is null by now, so the equality test in setSignal passes and the
			// signal is reset to 0.
			this.setSignal( this.currentSource , 0 );
		}

		// Any error thrown by release is swallowed so detaching always completes.
		if ( source != null )
		{
			try
			{
				source.release();
			}
			catch ( Throwable t )
			{
			}
		}

		System.gc();
	}

	public final void switchToInternal()
	{
		synchronized ( this )
		{
			// A running source is dropped first and remembered, so resumeInternal can start a
			// provider again.
			if ( this.currentSource != null )
			{
				this.resumeNeeded = true;
				this.releaseSource();
			}
			// The position and heading from before the internal GPS are kept for writeState and
			// for restoreSavedState.
			this.savedPosX = this.posX;
			this.savedPosY = this.posY;
			this.savedFixTime = this.lastFixTime;
			this.savedHeading = this.heading;

			this.currentSource = InternalGps.getInstance();
			this.currentSource.acquire();
		}
	}

	public final synchronized void resumeInternal()
	{
		// Activates the internal GPS, then restoreSavedState releases it if it is still current
		// and puts the saved position back; a provider is restarted only if switchToInternal had
		// released one.
		InternalGps.getInstance().setActive( true );
		this.restoreSavedState();
		if ( this.resumeNeeded)
		{
			this.startProvider();
		}
		this.resumeNeeded = false;
	}

	public final synchronized void suspendInternal()
	{
		// If the internal GPS is still current it is released here and the saved position returns.
		InternalGps.getInstance().setActive(false);
		this.restoreSavedState();
	}

	public final synchronized void restoreSavedState()
	{
		// Has effect only while the internal GPS is current; otherwise posX, posY, lastFixTime and
		// heading are left alone.
		if ( this.isInternalGps() )
		{
			this.releaseSource();
			this.posX = this.savedPosX;
			this.posY = this.savedPosY;
			this.lastFixTime = this.savedFixTime;
			this.heading = this.savedHeading;
		}
	}

	public final synchronized boolean hasActiveSource()
	{
		if ( this.currentSource != null )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public final boolean hasValidFix()
	{
		// Needs a current source, a known horizontal accuracy and a degree value above 0 in either
		// axis; a report with both degree values at 0 or below is rejected.
		if ( this.currentSource != null &&
			   horizontalAccuracy != 32767 &&
			   (this.latDegrees > 0 || this.lonDegrees > 0)
			)
		{
			return true;
		}
		return false;
	}

	/**
	 * One degree is 11930465 units and one minute 198841.08, a sixtieth of that; fract counts
	 * ten-thousandths of a minute. Example: 1, 30, 5000, 'N' gives 11930465 + 5965232.4 + 99420.5,
	 * about 17995118; with 'S' or 'W' the result is negated.
	 */
	public static final int packCoordinate( int degrees , int mins , int fract , char hemisphere )
	{
		float fromDegrees = degrees * 1.1930465E07F;
		float withMinutes = fromDegrees + mins * 198841.08F;
		float packed = withMinutes + fract * 60 * 3314.018F / 10000;
		switch ( hemisphere )
		{
			case 'S':
			case 'W':
				packed *= -1;
				break;
			default:
				break;
		}
		return (int) packed;
	}

	public final void setSatellite( int index , short elevationAngle , short azimuthAngle , short signal )
	{
		// Satellite numbers 1 to 32 map to slots 0 to 31; other numbers are ignored.
		if ( index >= 1 && index <= 32 )
		{
			satellites[index - 1].update( elevationAngle , azimuthAngle , signal );
		}
	}

	public final void clearSatellite( int index )
	{
		if ( index > 0 && index <= 32 )
		{
			satellites[index - 1].reset();
		}
	}

	public final void resetSatellites()
	{
		SatelliteInfo[] sats = this.satellites;
		short idx = 32;
		while ( idx != 0 )
		{
			sats[--idx].clear();
		}
	}

	public final void updateSatellites()
	{
		SatelliteInfo[] sats = this.satellites;
		short idx = 32;
		while ( idx != 0 )
		{
			sats[--idx].refresh();
		}
	}

	/**
	 * Fractions become seconds by multiplying by 60 and dividing by 10000, so latFraction 5000
	 * prints as 30 seconds; before any report the fields print as -1 and 'X'.
	 */
	public final String toCoordinateString()
	{
		tempBuf.setLength( 0 );
		tempBuf.append(latDegrees);
		tempBuf.append('\u00b0');
		tempBuf.append(latMinutes);
		tempBuf.append('\'');
		tempBuf.append((int) (latFraction * 60.0D / 10000.0D));
		tempBuf.append('\"');
		tempBuf.append(latHemisphere);
		tempBuf.append(',');
		tempBuf.append(' ');
		tempBuf.append(lonDegrees);
		tempBuf.append('\u00b0');
		tempBuf.append(lonMinutes);
		tempBuf.append('\'');
		tempBuf.append((int) (lonFraction * 60.0D / 10000.0D));
		tempBuf.append('\"');
		tempBuf.append(lonHemisphere);
		return tempBuf.toString();
	}

	public final PositionSnapshot toSnapshot()
	{
		// The two text fields of the snapshot are left empty.
		return new PositionSnapshot( "" , "" , this.posX , this.posY , this.heading );
	}

	public final synchronized void updateCoordinates( PositionSource source , int newLatDegrees , int newLatMins , int newLatFract ,
																						  char newLatHemisphere , int newLonDegrees , int newLonMins , int newLonFract ,
																						  char newLonHemisphere , short newVelocity , short newHeading )
	{
		// Reports from a source other than the current one, or while none is set, are dropped.
		if ( this.currentSource == null || source != this.currentSource )
		{
			return;
		}
		this.latDegrees = newLatDegrees;
		this.latMinutes = newLatMins;
		this.latFraction = newLatFract;
		this.latHemisphere = newLatHemisphere;
		this.lonDegrees = newLonDegrees;
		this.lonMinutes = newLonMins;
		this.lonFraction = newLonFract;
		this.lonHemisphere = newLonHemisphere;

		// The fields above are stored even when this check fails, so toCoordinateString shows the
		// last report, but posX, posY, the state and the listener only change for a valid fix.
		if ( this.hasValidFix() )
		{
			this.lastFixTime = System.currentTimeMillis();
			this.posX = packCoordinate( this.latDegrees , this.latMinutes , this.latFraction , this.latHemisphere );
			this.posY = packCoordinate( this.lonDegrees , this.lonMinutes , this.lonFraction , this.lonHemisphere );
			this.velocity = newVelocity;
			// the heading is only meaningful while moving
			if ( velocity > 0 )
			{
				this.heading = newHeading;
			}
			this.connectionState = STATE_CONNECTED;

			if ( this.listener != null )
			{
				this.listener.onFixChanged();
			}
		}
	}

	public final synchronized void setDilution( int quality , int elevation , short hdop )
	{
		this.elevation = elevation;
		this.fixQuality = quality;
		this.hdop = hdop;
	}

	public final synchronized void updateFix( PositionSource source , int x , int y , short speed , short course )
	{
		// Takes an already packed position; setting both degree fields to 1 makes the degree test
		// in hasValidFix pass afterwards.
		if ( this.currentSource != source )
		{
			return;
		}
		this.latDegrees = 1;
		this.lonDegrees = 1;
		this.posX = x;
		this.posY = y;
		this.lastFixTime = System.currentTimeMillis();
		// Divides the speed by 0.5144456...; a speed of 10 gives 19.
		this.velocity = (int) (speed / 0.5144456388888888D);
		this.heading = course;
		// Only for the internal GPS are the readable degree fields rebuilt from x and y and the
		// altitude cleared; for other sources the degree fields stay at 1.
		if ( this.isInternalGps() )
		{
			this.setPosition( x , y );
			this.altitude = 0;
		}

		if ( this.listener != null )
		{
			this.listener.onFixChanged();
		}
	}

	/**
	 * Inverse of packCoordinate: the sign picks the hemisphere, then whole degrees and minutes are
	 * split off and the remainder is scaled back to ten-thousandths of a minute. Tracing x =
	 * 6064652: 0 degrees, 30 minutes, remainder 99419, which integer division by 60 turns into
	 * 1656 and so a fraction of 4996.
	 */
	private void setPosition( int x , int y )
	{

		char tmpHemisphereU = 'N';
		char tmpHemisphereR = 'E';
		if ( x < 0 )
		{
			tmpHemisphereU = 'S';
			x = x * -1;
		}
		int tmpDegreesU = (int) (x / 11930465.0F);
		int tmpRestU = (int) (x - (tmpDegreesU * 11930465.0F));
		int tmpMinutesU = (int) (tmpRestU / 198841.08F);
		int tmpSecondsU = (int) (tmpRestU - (tmpMinutesU * 198841.08F));
		int tmpFractionU = (int) (tmpSecondsU / 60 / 3314.018F * 10000.0F);

		// Keeps the fraction within 0 to 9999.
		tmpFractionU = tmpFractionU % 10000;

		this.latDegrees = tmpDegreesU;
		this.latMinutes = tmpMinutesU;
		this.latFraction = tmpFractionU;
		this.latHemisphere = tmpHemisphereU;
		if ( y < 0 )
		{
			tmpHemisphereR = 'W';
			y = y * -1;
		}
		int tmpDegreesR = (int) (y / 11930465.0F);
		int tmpRestR = (int) (y - (tmpDegreesR * 11930465.0F));
		int tmpMinutesR = (int) (tmpRestR / 198841.08F);
		int tmpSecondsR = (int) (tmpRestR - (tmpMinutesR * 198841.08F));
		int tmpFractionR = (int) (tmpSecondsR / 60 / 3314.018F * 10000.0F);

		tmpFractionR = tmpFractionR % 10000;

		this.lonDegrees = tmpDegreesR;
		this.lonMinutes = tmpMinutesR;
		this.lonFraction = tmpFractionR;
		this.lonHemisphere = tmpHemisphereR;
	}
}
