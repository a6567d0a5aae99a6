package com.dordarel;

import java.util.UUID;

/**
 * Small helpers shared by the data classes.
 */
public class DrtMiscellaneous {

    // A new random installation id, 36 characters as drg_app_info.app_installation_id holds.
    public static String getUUID(){
        // The text form of a random UUID is always 36 characters: 32 hex digits and 4 hyphens.
        return UUID.randomUUID().toString();
    }
}
