/*
 * Stand-in for com.lywx.reflection.Reflection, which lifts Android's hidden-API restrictions for
 * the app. Nothing restricts hidden APIs here, so unseal has nothing to lift and reports success (0).
 */
package com.lywx.reflection;

import android.content.Context;

public class Reflection {
    public static int unseal(Context context) {
        return 0;
    }
}
