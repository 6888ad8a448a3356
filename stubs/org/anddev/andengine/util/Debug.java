/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.util;

import android.util.Log;

public class Debug {

	public static void e(final String pMessage, final Throwable pThrowable) {
		Log.e("AndEngine", pMessage, pThrowable);
	}
}
