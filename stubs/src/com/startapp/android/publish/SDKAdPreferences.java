// Stand-in for the StartApp SDK's SDKAdPreferences: the gender setting that the app passes to init.
package com.startapp.android.publish;

public class SDKAdPreferences {
    public enum Gender { MALE }

    public SDKAdPreferences setGender(Gender gender) {
        return this;
    }
}
