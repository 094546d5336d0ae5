package dk.prirevel.danalock.gcmmessages;

import android.content.Context;

/**
 * Handles the key advertisements that come with server replies and push messages.
 */
public class AdvertismentHandler {

    public AdvertismentHandler(Context context) {
    }
}
