/*
 * Stand-in for ics-openvpn's OpenVPNThreadv3 (de.blinkt.openvpn.core), the OpenVPN 3 client
 * thread: post_cc_msg sends a control-channel message, d(response) the challenge response, f
 * handles a client event. No OpenVPN 3 core runs here, so messages and events are only logged.
 */
package de.blinkt.openvpn.core;

import android.util.Log;

public class OpenVPNThreadv3 {
    private static final String TAG = "OpenVPNThreadv3";

    public void post_cc_msg(String msg) {
        Log.i(TAG, "control channel: " + msg.trim());
    }

    /** sendCRResponse */
    public void d(String response) {
        post_cc_msg("CR_RESPONSE," + response + "\n");
    }

    public static void f(OpenVPNThreadv3 thread, Object event) {
        Log.i(TAG, "event: " + event);
    }
}
