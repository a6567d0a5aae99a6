// Stand-in for the StartApp SDK's entry point: no ad network here; init keeps the ids it was given.
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {
    public static String developerId;
    public static String appId;

    private StartAppSDK() {
    }

    public static void init(Context context, String developerId, String appId, SDKAdPreferences preferences) {
        StartAppSDK.developerId = developerId;
        StartAppSDK.appId = appId;
    }
}
