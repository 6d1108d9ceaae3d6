/*
 * Converts dp to rounded px and px to sp using the Context's display metrics.
 */
package com.app.free.studio.crop.util;

import android.content.Context;

public class DensityUtils {

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5, cast
		// to 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float pxToSp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
