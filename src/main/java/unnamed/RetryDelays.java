/*
 * Picks a retry delay from a preset chosen by a persisted setting, with single entries switched
 * off by a persisted bit mask. Also computes a terrain-based cost from a scaled speed.
 */
package unnamed;

public final class RetryDelays {

	public NamedArray config;

	public int level;
	public int index;

	// Presets chosen by the stored setting; single entries can be disabled
	// through a bit mask.
	public static final int[] defaultDelays = { 0, 100, 200, 500, 1000, 2000 };
	public static final int[] fastDelays = { 0, 91, 182, 402, 803, 1609 };
	public static final int[] slowDelays = { 0, 61, 152, 402, 803, 1609 };
	
	private static int[] activeDelays = new int[defaultDelays.length];

	/**
	 * Mode 0 selects the default preset, 1 the fast one, and any other value the slow one. Bit i
	 * of the mask enables entry i; disabled entries are stored as -1.
	 */
	private static void updateActive(){
		int[] preset;
		int mode = Persister.getInstance().delayPreset;
		if (mode == 0) {
			preset = defaultDelays;
		} else if (mode == 1) {
			preset = fastDelays;
		} else {
			preset = slowDelays;
		}

		int enabledDelays = Persister.getInstance().delayMask;

		for (int i = 0; i < preset.length; i++) {
			if ((((enabledDelays >> i) & 1) == 1)){
				activeDelays[i] = preset[i];
			} else {
				activeDelays[i] = -1;
			}
		}
	}
	
	/**
	 * Re-reads the settings on every call, then returns the largest enabled delay not above the
	 * request, or -1 if none fits. For example, with the default preset and all entries enabled,
	 * 750 gives 500.
	 */
	public static final int pickDelay(int delay){
		updateActive();
		if (activeDelays == null) {
			return -1;
		}
		for (int i = activeDelays.length - 1; i >= 0; i--) {
			if (delay >= activeDelays[i]) {
				if (activeDelays[i] != -1) {
					return activeDelays[i];
				}
			}
		}
		return -1;
	}
	
	public static final int computeCost(TerrainType tt, int cost, int speed) {

		if (tt == null) {
			return 0;
		}
		int penalty;
		int realSpeed = Utils.scaleSpeed(speed);
		// Terrain types 0, 24 and 25 get a fixed penalty of 100. Any other type gets 10 plus twice
		// the scaled speed, and the scaled speed also multiplies the cost.
		switch (tt.type) {
		case 0:
		case 24:
		case 25:
			penalty = 100;
			break;
		default:
			penalty = 10 + (realSpeed * 2);
			break;
		}
		return penalty + (cost * realSpeed);
	}
}
