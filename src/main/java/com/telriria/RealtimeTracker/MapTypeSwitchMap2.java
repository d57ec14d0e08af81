/*
 * Gives each MapType constant a fixed case number from 1 to 3, indexed by ordinal; a constant
 * missing at runtime raises NoSuchFieldError, which is caught, leaving its slot zero.
 */
package com.telriria.RealtimeTracker;

class MapTypeSwitchMap2 {
	static final int[] $SwitchMap$com$telriria$RealtimeTracker$MapType = new int[MapType.values().length];

	static {
		try {
			$SwitchMap$com$telriria$RealtimeTracker$MapType[MapType.Google.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			$SwitchMap$com$telriria$RealtimeTracker$MapType[MapType.OSM.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			$SwitchMap$com$telriria$RealtimeTracker$MapType[MapType.Mapsforge.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}

	}
}
