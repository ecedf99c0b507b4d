/*
 * Stand-in for ics-openvpn's AppRestrictions (de.blinkt.openvpn.api): c() = getInstance, a = the
 * process-wide "receiver registered" flag, b(ctx) = checkRestrictions, which imports the profiles
 * of the managed configuration ("vpn_configuration_list" bundles with "uuid", "name" and "ovpn")
 * that pass the profile check, one profile per uuid.
 */
package de.blinkt.openvpn.api;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.IOException;
import java.io.StringReader;
import java.util.UUID;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ProfileManager;

public class AppRestrictions {
    public static boolean a;
    private static AppRestrictions instance;

    public static synchronized AppRestrictions c() {
        if (instance == null) instance = new AppRestrictions();
        return instance;
    }

    public static void b(Context context) {
        RestrictionsManager manager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle restrictions = manager == null ? null : manager.getApplicationRestrictions();
        Parcelable[] list = restrictions == null ? null : restrictions.getParcelableArray("vpn_configuration_list");
        if (list == null) return;
        for (Parcelable item : list) {
            String ovpn = item instanceof Bundle ? ((Bundle) item).getString("ovpn") : null;
            String uuid = ovpn == null ? null : ((Bundle) item).getString("uuid");
            if (uuid == null) continue;
            ConfigParser parser = new ConfigParser();
            try {
                parser.i(new StringReader(ovpn));
            } catch (IOException e) {
                continue;
            }
            VpnProfile profile = parser.c();
            profile.d = ((Bundle) item).getString("name");
            profile.uuid = UUID.fromString(uuid);
            if (profile.a(context) == R.string.no_error_found) ProfileManager.h(context, profile);
        }
    }
}
