/*
 * Turns location-provider callbacks into GpsManager updates for one GameState. onLocationUpdate
 * checks the fix, then hands handler the accuracy, hemisphere-signed degree, minute and
 * minute-fraction parts, speed, course and altitude, passing target with each update.
 * onStatusChanged maps provider states to signal states. The previous coordinates are kept between
 * fixes so a course can be derived when none is reported.
 */
package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public abstract class LocationReporter implements Runnable {
	private QualifiedCoordinates lastCoords;

	public GpsManager handler;

	public GameState target;

	public abstract void onAvailable(LocationProvider provider);

	public abstract void onUnavailable(LocationProvider provider);

	public LocationReporter(GpsManager registry, GameState game) {
		this.handler = registry;
		this.target = game;
	}

	static {
		String[] technologies = { "MTE_SATELLITE",
				"MTE_TIMEDIFFERENCE", "MTE_TIMEOFARRIVAL", "MTE_CELLID",
				"MTE_SHORTRANGE", "MTE_ANGLEOFARRIVAL", null, null, null, null,
				null, null, null, null, null, null, "MTY_TERMINALBASED",
				"MTY_NETWORKBASED", "MTA_ASSISTED", "MTA_UNASSISTED", null, null,
				null, null, null, null, null, null, null, null, null, null };
	}

	/**
	 * Only a non-null, valid fix updates the position. Otherwise the signal becomes
	 * invalid-coordinates just when the provider is available, and other states leave it
	 * unchanged.
	 */
	public final void onLocationUpdate(Location location, int state) {
		if (location != null && location.isValid()) {
			handler.setSignal(target, GpsManager.STATE_CONNECTED);
			QualifiedCoordinates coords = location.getQualifiedCoordinates();
			float accuracy = coords.getHorizontalAccuracy();
			short item;
			// Accuracy is sent in tenths of the reported value, so 12.5 gives 125; NaN or infinite
			// accuracy falls back to 50.
			if (isValidValue(accuracy))
				item = (short) (10 * accuracy);
			else
				item = 50;
			handler.setHorizontalAccuracy(target, item);

			// split the fixed-point latitude into its parts
			double lat = coords.getLatitude();
			char latHemisphere;
			// A negative value marks the southern hemisphere and is made positive, so the parts
			// below are computed from the magnitude.
			int latTemp = Utils.toFixedPoint(lat);
			if (latTemp < 0) {
				latHemisphere = 'S';
				latTemp *= -1;
			} else
				latHemisphere = 'N';
			// Degrees are whole units of 11930465 and minutes whole units of a sixtieth of that
			// (198841.083). The remainder becomes ten-thousandths of a minute: a remainder of
			// 99420 gives 99420 / 60 = 1657, which divided by 3314.018 is about 0.49999, so 4999.
			int latDegrees = (int) ((float) latTemp / 11930465.f);
			int latRest = (int) (latTemp - latDegrees * 11930465.f);
			int latMinutes = (int) ((float) latRest / 198841.083f);
			int latSeconds = (int) (latRest - latMinutes * 198841.083f);
			int latFraction = ((int) (latSeconds / 60 / 3314.018f * 10000.0f)) % 10000;

			// the same for the longitude
			double lon = coords.getLongitude();
			char lonHemisphere;
			int lonTemp = Utils.toFixedPoint(lon);
			if (lonTemp < 0) {
				lonHemisphere = 'W';
				lonTemp *= -1;
			} else
				lonHemisphere = 'E';
			int lonDegrees = (int) ((float) lonTemp / 11930465.f);
			int lonRest = (int) (lonTemp - lonDegrees * 11930465.f);
			int lonMinutes = (int) ((float) lonRest / 198841.083f);
			int lonSeconds = (int) (lonRest - lonMinutes * 198841.083f);
			int lonFraction = ((int) (lonSeconds / 60 / 3314.018f * 10000.0f)) % 10000;

			short speed = toSpeed(location.getSpeed());
			short course = toCourse(location.getCourse(), coords);

			handler.updateCoordinates(target, latDegrees, latMinutes,
					latFraction, latHemisphere, lonDegrees, lonMinutes,
					lonFraction, lonHemisphere, speed, course);

			// A usable altitude sets vertical accuracy 3 and stores it in altitude.
			// Otherwise 2 is set and altitude is left unchanged.
			if (isValidValue(coords.getAltitude())) {
				handler.setVerticalAccuracy(target, (short) 3);
				handler.altitude = (short) coords.getAltitude();
			} else
				handler.setVerticalAccuracy(target, (short) 2);
		} else if (state == LocationProvider.AVAILABLE)
			handler
					.setSignal(target, GpsManager.STATE_INVALID_COORDS);
	}

	/**
	 * Returns 0 for NaN, infinite, zero or negative speeds; only positive finite values are
	 * converted by Utils.toShort.
	 */
	private short toSpeed(float speed) {
		short value = 0;
		if (isValidValue(speed) && speed > 0) {
			value = Utils.toShort(speed);
		}
		return value;
	}

	/**
	 * Uses the reported course when it is finite, else the azimuth from the previous fix to this
	 * one, else 0 on the first fix. Every call replaces lastCoords, so it must run once per
	 * accepted fix.
	 */
	private short toCourse(float course, QualifiedCoordinates coords) {
		short value;
		if (isValidValue(course)) {
			value = (short) course;
		} else if (lastCoords != null) {
			value = (short) lastCoords.azimuthTo(coords);
		} else {
			value = 0;
		}
		lastCoords = coords;
		return value;
	}

	/**
	 * Provider states other than the three handled leave the signal unchanged.
	 */
	public final void onStatusChanged(int state) {
		switch (state) {
		case LocationProvider.AVAILABLE:
			handler
					.setSignal(target, GpsManager.STATE_CONNECTED);
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			handler
					.setSignal(target, GpsManager.STATE_SEARCHING);
			break;
		case LocationProvider.OUT_OF_SERVICE:
			handler.setSignal(target, GpsManager.STATE_DEACTIVATED);
			break;
		default:
			break;
		}
	}

	/**
	 * Only NaN and infinities are rejected; zero and negative values count as valid.
	 */
	private boolean isValidValue(float value) {
		if (Float.isInfinite(value)) {
			return false;
		} else if (Float.isNaN(value)) {
			return false;
		}
		return true;
	}
}
