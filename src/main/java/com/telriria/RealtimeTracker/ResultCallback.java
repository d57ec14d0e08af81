/*
 * Declares a callback that receives a result list along with a parameter map.
 */
package com.telriria.RealtimeTracker;

import java.util.List;
import java.util.Map;

public interface ResultCallback {
	void onResult(List result, Map params);
}
