/*
 * Stand-in for ics-openvpn's ConfigParser (de.blinkt.openvpn.core): i(reader) parses OpenVPN
 * config text (directives with quoted arguments, comments, inline <ca>/<cert>/<key>/... blocks);
 * c() converts it to a VpnProfile. Syntax problems are kept and reported by the profile's check.
 */
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {
    /**
     * Only double quotes group an argument here, and a backslash stays part of its token; the
     * ics-openvpn parser also groups with single quotes and treats a backslash as an escape, so
     * such lines split differently in this stub.
     */
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private static final List<String> PROTOS = Arrays.asList("udp", "udp4", "udp6", "tcp", "tcp4", "tcp6",
            "tcp-client", "tcp4-client", "tcp6-client");
    private final Map<String, List<List<String>>> options = new HashMap<>();
    private int error;

    /** parseConfig */
    public void i(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder body = new StringBuilder();
                String inner;
                while ((inner = in.readLine()) != null && !inner.trim().equals("</" + tag + ">")) {
                    body.append(inner).append('\n');
                }
                if (inner == null) {
                    if (error == 0) error = R.string.unterminated_inline_block;
                    return;
                }
                add(Arrays.asList(tag, body.toString()));
                continue;
            }
            List<String> args = new ArrayList<>();
            Matcher m = TOKEN.matcher(line);
            while (m.find()) {
                String plain = m.group(2);
                if (plain != null && (plain.startsWith("#") || plain.startsWith(";"))) break;
                args.add(plain != null ? plain : m.group(1));
            }
            if (!args.isEmpty()) {
                if (args.get(0).startsWith("--")) args.set(0, args.get(0).substring(2));
                add(args);
            }
        }
    }

    private void add(List<String> args) {
        List<List<String>> list = options.get(args.get(0));
        if (list == null) options.put(args.get(0), list = new ArrayList<>());
        list.add(args);
    }

    /** The argument n of the last occurrence of a directive; null if absent. */
    private String arg(String name, int n) {
        List<List<String>> list = options.get(name);
        if (list == null) return null;
        List<String> last = list.get(list.size() - 1);
        return n < last.size() ? last.get(n) : null;
    }

    private static boolean validPort(String port) {
        try {
            int p = Integer.parseInt(port);
            return p > 0 && p < 65536;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private String proto(VpnProfile profile, String proto) {
        if (!PROTOS.contains(proto)) profile.fail(R.string.unsupported_proto);
        return proto;
    }

    /** convertProfile */
    public VpnProfile c() {
        VpnProfile p = new VpnProfile();
        p.fail(error);
        String dev = options.containsKey("dev") ? arg("dev", 1) : "tun";
        if (dev == null || !dev.startsWith("tun")) p.fail(R.string.only_tun_supported);
        String port = options.containsKey("port") ? arg("port", 1) : "1194";
        if (port == null || !validPort(port)) p.fail(R.string.bad_port);
        String proto = options.containsKey("proto") ? proto(p, arg("proto", 1)) : "udp";
        List<List<String>> remotes = options.get("remote");
        if (remotes != null) {
            for (List<String> r : remotes) {
                if (r.size() < 2) continue;
                String rPort = r.size() > 2 ? r.get(2) : port;
                if (!validPort(rPort)) p.fail(R.string.bad_port);
                p.connections.add(new String[]{r.get(1), rPort, r.size() > 3 ? proto(p, r.get(3)) : proto});
            }
        }
        String pkcs12 = arg("pkcs12", 1);
        p.ca = options.containsKey("ca") ? arg("ca", 1) : pkcs12;
        p.cert = options.containsKey("cert") ? arg("cert", 1) : pkcs12;
        p.key = options.containsKey("key") ? arg("key", 1) : pkcs12;
        p.authUserPass = options.containsKey("auth-user-pass");
        return p;
    }
}
