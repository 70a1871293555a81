// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Helpers.
 */
public final class Util {
    private Util() {
    }

    /**
     * Returns "applicationName/versionName (Linux;Android release) ExoPlayerLib/2.9.6", with "?"
     * as the version name when the package has none.
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName = "?";
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null) {
                versionName = name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The version stays "?".
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.9.6";
    }
}
