/*
 * Stand-in for ics-openvpn's ProfileManager (de.blinkt.openvpn.core): keeps the saved profiles
 * in memory by UUID. d is the profile to start next (upstream's temporary profile).
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    public static VpnProfile d;
    private static final Map<String, VpnProfile> profiles = new HashMap<>();

    /** get(context, uuid, version, tries): profiles are in memory, so no waiting is needed. */
    public static synchronized VpnProfile c(int version, int tries, Context context, String uuid) {
        return profiles.get(uuid);
    }

    /** saveProfile */
    public static synchronized void h(Context context, VpnProfile profile) {
        if (profile != null) profiles.put(profile.uuid.toString(), profile);
    }
}
