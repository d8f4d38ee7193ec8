/*
 * Holds one static Android Context that any code can read or replace.
 */
package com.tencent.turing;

import android.content.Context;

public class AppContext {
	public static Context context;
}
