/*
 * Stand-in for Muneris's AppEvents analytics, written from this project's callers (no SDK
 * source): nothing is sent anywhere, each event is logged with its parameters.
 */
package muneris.android.appevent;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppEvents {

	public static void report(final String pEventName, final Context pContext) {
		Log.i("AppEvents", pEventName);
	}

	public static void report(final String pEventName, final Map<String, String> pParameters, final Context pContext) {
		Log.i("AppEvents", pEventName + " " + pParameters);
	}
}
