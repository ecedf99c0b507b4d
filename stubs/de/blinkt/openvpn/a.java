/*
 * Stand-in for an obfuscated ics-openvpn launch helper (de.blinkt.openvpn.a): h(ctx, reason)
 * starts OpenVPNService, which runs ProfileManager's current profile. No openvpn binary runs.
 */
package de.blinkt.openvpn;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.core.OpenVPNService;

public class a {
    public void h(Context context, int reason) {
        context.startService(new Intent(context, OpenVPNService.class).putExtra("de.blinkt.openvpn.startReason", reason));
    }
}
