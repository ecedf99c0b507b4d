/*
 * Stand-in for ics-openvpn's VpnProfile (de.blinkt.openvpn): the profile that ConfigParser.c()
 * builds from a parsed config, with the obfuscated fields the app sets, and a(ctx) = checkProfile,
 * which reports the first missing or bad directive as a de.blinkt.openvpn.R string id.
 */
package de.blinkt.openvpn;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class VpnProfile {
    public UUID uuid = UUID.randomUUID();
    /** name */
    public String d;
    /** username */
    public String z;
    /** password */
    public String y;
    /** set by the app to "key" */
    public String K;
    /** route of the server address ("ip/32") */
    public String T;
    /** app package set */
    public HashSet<String> X = new HashSet<>();
    /** true: the apps in X are the ones kept out of the VPN */
    public boolean Y = true;
    /** flag the app sets before saving the profile */
    public boolean j0;

    /** remotes as {host, port, proto} */
    public final List<String[]> connections = new ArrayList<>();
    public String ca;
    public String cert;
    public String key;
    public boolean authUserPass;
    /** R string id of the first parse error, 0 if none */
    int error;

    public void fail(int id) {
        if (error == 0) error = id;
    }

    /** checkProfile: R.string.no_error_found, or the id of the first problem. */
    public int a(Context context) {
        if (error != 0) return error;
        if (connections.isEmpty()) return R.string.remote_no_server_selected;
        if (ca == null) return R.string.missing_ca_certificate;
        if ((cert == null) != (key == null) || (cert == null && !authUserPass)) return R.string.missing_certificates;
        return R.string.no_error_found;
    }
}
