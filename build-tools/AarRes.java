/*
 * Prepares Android library resources and classes for a build that has only aapt v1. It unpacks
 * each AAR, copies its classes.jar and libs jars into the class output, and keeps its res
 * directory per AAR in first/last priority order. It then rewrites aapt2-only XML forms in those
 * res files and builds a stub "android" package for framework names the framework-res.apk lacks,
 * taking their ids by reflection from android-all. One aapt package run produces the R sources and
 * the resource apk, and an optional Robolectric test config is written last. The steps share the
 * opt map filled from key=value arguments and call unzip, run, rank and deleteTree as helpers.
 */
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * AAR + aapt v1 glue for a Maven-only Android build tested with Robolectric.
 * Run (JDK 11+ single-file launch): java build-tools/AarRes.java key=value ...
 *   aars=target/aars            AAR files copied by maven-dependency-plugin
 *   work=target/aar             where AARs are unpacked and their res patched
 *   classes=target/classes      where each AAR's classes.jar (and libs/*.jar) is unzipped
 *   manifest=src/main/AndroidManifest.xml  res=src/main/res  assets=src/main/assets
 *   gen=target/generated-sources/aapt      apk=target/aapt/resources.ap_
 *   testConfig=target/test-classes/com/android/tools/test_config.properties
 *   androidAll=path/to/android-all.jar     (only to read public android.R ids newer than the framework-res.apk)
 *   framework=/usr/share/android-framework-res/framework-res.apk  aapt=aapt
 *   first=material,constraintlayout,appcompat   last=core   (overlay priority of AAR res dirs)
 */
public class AarRes {
    /**
     * Parsed options shared by every step; o returns the default when a key was not passed at all.
     */
    static Map<String, String> opt = new HashMap<>();
    static String o(String k, String d) { return opt.getOrDefault(k, d); }

    public static void main(String[] args) throws Exception {
        // Each argument is split at its first '=', so a value may itself contain '='. A repeated
        // key keeps the last value.
        for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
        long t0 = System.currentTimeMillis();
        Path aars = Paths.get(o("aars", "target/aars")), work = Paths.get(o("work", "target/aar"));
        Path classes = Paths.get(o("classes", "target/classes")), gen = Paths.get(o("gen", "target/generated-sources/aapt"));
        Path apk = Paths.get(o("apk", "target/aapt/resources.ap_")).toAbsolutePath();
        Path manifest = Paths.get(o("manifest", "src/main/AndroidManifest.xml")).toAbsolutePath();
        Path appRes = Paths.get(o("res", "src/main/res")).toAbsolutePath(), appAssets = Paths.get(o("assets", "src/main/assets")).toAbsolutePath();
        String aapt = o("aapt", "aapt"), framework = o("framework", "/usr/share/android-framework-res/framework-res.apk");
        // Clearing work and gen on each run drops res patched by earlier runs and stale R sources.
        // classes is not cleared, so earlier class files stay until an AAR entry of the same path
        // overwrites them.
        deleteTree(work); deleteTree(gen);
        Files.createDirectories(work); Files.createDirectories(classes); Files.createDirectories(gen); Files.createDirectories(apk.getParent());

        // 1. unpack AARs: classes into target/classes, res kept per AAR
        List<Path> aarFiles;
        // The alphabetical sort here fixes the order within equal ranks, because the rank sort
        // that follows is stable.
        try (Stream<Path> s = Files.list(aars)) { aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        List<String> first = Arrays.asList(o("first", "material,constraintlayout,appcompat").split(","));
        List<String> last = Arrays.asList(o("last", "core").split(","));
        // Example: "appcompat-1.6.1.aar" ranks 2 (third in first), "fragment-1.5.0.aar" ranks 500,
        // and "core-1.9.0.aar" ranks 1000. resDirs keeps this order, which becomes the order of
        // the -S flags in step 4.
        aarFiles.sort(Comparator.comparingInt(p -> rank(p.getFileName().toString(), first, last)));
        List<Path> resDirs = new ArrayList<>(); Set<String> pkgs = new TreeSet<>();
        for (Path aar : aarFiles) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve(name);
            unzip(aar, dir, e -> true);
            // META-INF entries are skipped except .kotlin_module files. When several jars hold the
            // same path, the AAR sorted later overwrites the earlier one.
            if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classes, e -> !e.startsWith("META-INF/") || e.endsWith(".kotlin_module"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) { for (Path j : s.collect(Collectors.toList())) if (j.toString().endsWith(".jar")) unzip(j, classes, e -> !e.startsWith("META-INF/") || e.endsWith(".kotlin_module")); }
            // Every AAR must contain AndroidManifest.xml, or readString throws and the run stops.
            // The first package attribute goes into pkgs, a sorted set without duplicates that
            // feeds --extra-packages.
            String m = Files.readString(dir.resolve("AndroidManifest.xml"));
            Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
            if (pm.find()) pkgs.add(pm.group(1));
            Path res = dir.resolve("res");
            // Only a res directory with at least one entry is handed to aapt.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) resDirs.add(res);
        }

        // extraPackages is a ':'-separated list added to the packages that get their own R class.
        if (opt.containsKey("extraPackages")) pkgs.addAll(Arrays.asList(o("extraPackages", "").split(":")));

        // 1b. test-only AARs (e.g. androidx.test:monitor needed by Robolectric): classes only, onto the test class path
        if (opt.containsKey("testAars") && Files.isDirectory(Paths.get(o("testAars", "")))) {
            // Test AARs go to the test class output rather than classes, so they stay off the main
            // class path.
            Path tcls = Paths.get(o("testClasses", "target/test-classes"));
            try (Stream<Path> s = Files.list(Paths.get(o("testAars", "")))) {
                for (Path aar : s.filter(p -> p.toString().endsWith(".aar")).collect(Collectors.toList())) {
                    // The "test-" prefix keeps these directories apart from a main AAR of the same
                    // file name under work.
                    Path dir = work.resolve("test-" + aar.getFileName().toString().replaceAll("\\.aar$", ""));
                    // Only classes.jar and the libs/ entries are extracted; res and manifest are
                    // ignored. Only the entries of classes.jar then reach the test classes.
                    unzip(aar, dir, e -> e.equals("classes.jar") || e.startsWith("libs/"));
                    if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), tcls, e -> !e.startsWith("META-INF/") || e.endsWith(".kotlin_module"));
                }
            }
        }

        // 2. rewrite aapt2-only syntax into aapt v1 syntax
        List<Path> xmls = new ArrayList<>();
        // Every .xml file under each AAR res directory, including values and layout files, is
        // collected for patching.
        for (Path r : resDirs) try (Stream<Path> s = Files.walk(r)) { s.filter(p -> p.toString().endsWith(".xml")).forEach(xmls::add); }
        // DOTALL lets a macro body span lines, and the reluctant .*? ends each match at the first
        // closing tag.
        Pattern macroP = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
        Map<String, String> macros = new HashMap<>();
        // Macros from all AARs are collected before any file is rewritten, so a reference can
        // resolve to a macro defined in another AAR. If two files define the same name, the one
        // read last wins.
        for (Path x : xmls) { Matcher mm = macroP.matcher(Files.readString(x)); while (mm.find()) macros.put(mm.group(1), mm.group(2).trim()); }
        int patched = 0;
        for (Path x : xmls) {
            String s = Files.readString(x), orig = s;
            // Definitions are removed after collection, since aapt v1 does not accept the macro
            // element.
            s = macroP.matcher(s).replaceAll("");
            s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // This rewrite only matches when format comes before name. It drops the format from a
            // redeclared android: attribute.
            s = s.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
            // A percent value such as <dimen name="w">50%</dimen> or "12.5%p" becomes a fraction
            // item. Plain numbers do not match because '%' is required.
            s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            // In layout directories every "@id/ reference becomes "@+id/, so an id that is only
            // referenced is also declared.
            if (x.getParent().getFileName().toString().startsWith("layout")) s = s.replace("\"@id/", "\"@+id/");
            // Up to five passes resolve macros whose bodies contain further macro references. An
            // unknown name is replaced by itself, so an unresolvable reference survives all five
            // passes unchanged.
            for (int i = 0; i < 5 && s.contains("@macro/"); i++) {
                // quoteReplacement keeps '$' and '\' in a macro body from being read as group
                // references.
                Matcher mr = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s); StringBuilder sb = new StringBuilder();
                while (mr.find()) mr.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(mr.group(1), mr.group())));
                mr.appendTail(sb); s = sb.toString();
            }
            // Only changed files are rewritten; patched counts files, not replacements.
            if (!s.equals(orig)) { Files.writeString(x, s); patched++; }
        }

        // 3. stub "android" package for framework names newer than framework-res.apk (API 29): lStar, system_* colors...
        Set<String> fw = new HashSet<>();
        // Each "spec resource" line of the dump adds a "type/name" string such as "attr/textColor"
        // to fw. Lines in any other form are ignored.
        for (String l : run(List.of(aapt, "dump", "resources", framework), false).split("\n")) {
            Matcher mm = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+/[A-Za-z0-9_.]+)").matcher(l);
            if (mm.find()) fw.add(mm.group(1));
        }
        // The scan covers the patched AAR XML, the app's own res XML and the app manifest.
        List<Path> scan = new ArrayList<>(xmls);
        if (Files.isDirectory(appRes)) try (Stream<Path> s = Files.walk(appRes)) { s.filter(p -> p.toString().endsWith(".xml")).forEach(scan::add); }
        scan.add(manifest);
        Set<String> missing = new TreeSet<>();
        // The four alternatives cover @android:type/name (groups 1 and 2), ?android:name with or
        // without attr/ (group 3), an android:name= attribute (group 4) and name="android:name" in
        // style items or styleables (group 5). Groups 3 to 5 all count as attr.
        Pattern refP = Pattern.compile("@android:([a-z]+)/([A-Za-z0-9_.]+)|\\?android:(?:attr/)?([A-Za-z0-9_]+)|\\bandroid:([A-Za-z0-9_]+)=|name=\"android:([A-Za-z0-9_]+)\"");
        for (Path x : scan) {
            Matcher mm = refP.matcher(Files.readString(x));
            while (mm.find()) {
                // Example: android:padding= yields "attr/padding", and @android:color/foo yields
                // "color/foo". Either is added to missing only when fw lacks it.
                String ref = mm.group(1) != null ? mm.group(1) + "/" + mm.group(2)
                        : "attr/" + (mm.group(3) != null ? mm.group(3) : mm.group(4) != null ? mm.group(4) : mm.group(5));
                if (!fw.contains(ref)) missing.add(ref);
            }
        }
        List<String> extraIncludes = new ArrayList<>();
        if (!missing.isEmpty()) {
            // The null parent makes android.R load from the android-all jar alone, not from the
            // class path running this tool.
            URLClassLoader cl = new URLClassLoader(new URL[]{Paths.get(o("androidAll", "")).toUri().toURL()}, null);
            StringBuilder sb = new StringBuilder("<resources>\n"); List<String> unknown = new ArrayList<>();
            for (String ref : missing) {
                String type = ref.substring(0, ref.indexOf('/')), n = ref.substring(ref.indexOf('/') + 1);
                Integer id = null;
                // R field names use '_' where resource names use '.', for example a style
                // Theme.Foo is field Theme_Foo. A missing or non-public field leaves id null.
                try { Field f = cl.loadClass("android.R$" + type).getField(n.replace('.', '_')); id = f.getInt(null); } catch (ReflectiveOperationException e) { /* not public */ }
                if (id == null) { unknown.add(ref); continue; }
                // Each name gets a placeholder value of its type so the stub compiles. The attr
                // format lists every kind so that any use of the attribute is accepted.
                switch (type) {
                    case "attr": sb.append("  <attr name=\"").append(n).append("\" format=\"float|integer|reference|color|dimension|boolean|string|fraction\"/>\n"); break;
                    case "color": sb.append("  <color name=\"").append(n).append("\">#ff000000</color>\n"); break;
                    case "dimen": sb.append("  <dimen name=\"").append(n).append("\">0dp</dimen>\n"); break;
                    case "string": sb.append("  <string name=\"").append(n).append("\">").append(n).append("</string>\n"); break;
                    default: sb.append("  <item type=\"").append(type).append("\" name=\"").append(n).append("\">@null</item>\n");
                }
                // The real id from android-all is declared public, so references built against the
                // stub carry that id. %08x pads it, so 16 would print as 0x00000010.
                sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, n, id));
            }
            sb.append("</resources>\n");
            if (!unknown.isEmpty()) System.out.println("[AarRes] not public in android-all either (left to aapt): " + unknown);
            Path stub = work.resolve("_android_stub");
            Files.createDirectories(stub.resolve("res/values"));
            Files.writeString(stub.resolve("res/values/public.xml"), sb.toString());
            // Package "android" makes the stub's names resolve as android: references when its apk
            // is included.
            Files.writeString(stub.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
            // The stub is packaged on its own. Its apk is passed to step 4 as an extra -I include
            // next to the framework.
            run(List.of(aapt, "package", "-f", "-x", "-M", stub.resolve("AndroidManifest.xml").toString(), "-S", stub.resolve("res").toString(), "-F", stub.resolve("stub.apk").toString()), true);
            extraIncludes.add(stub.resolve("stub.apk").toString());
        }

        // 4. aapt package: app res first (wins), then AAR res in priority order
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "-M", manifest.toString(), "-I", framework));
        for (String inc : extraIncludes) { cmd.add("-I"); cmd.add(inc); }
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        // AAR res directories follow in the rank order set in step 1.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toAbsolutePath().toString()); }
        if (Files.isDirectory(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
        if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
        cmd.addAll(List.of("-J", gen.toAbsolutePath().toString(), "-F", apk.toString()));
        // aaptExtra is split on whitespace and appended after all other flags.
        if (opt.containsKey("aaptExtra")) cmd.addAll(Arrays.asList(o("aaptExtra", "").trim().split("\\s+")));
        // A failing aapt run throws here, so no test config is written.
        run(cmd, true);

        // 5. Robolectric test config
        if (opt.containsKey("testConfig")) {
            Path tc = Paths.get(o("testConfig", ""));
            Files.createDirectories(tc.getParent());
            Properties p = new Properties();
            p.setProperty("android_merged_manifest", manifest.toString());
            p.setProperty("android_merged_resources", appRes.toString());
            p.setProperty("android_merged_assets", appAssets.toString());
            p.setProperty("android_resource_apk", apk.toString());
            Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            // If the manifest has no package attribute, android_custom_package is not written.
            if (pm.find()) p.setProperty("android_custom_package", pm.group(1));
            try (Writer w = Files.newBufferedWriter(tc)) { p.store(w, "generated by AarRes"); }
        }
        // The stub count is the size of missing, so it also includes names that android-all did
        // not expose.
        System.out.printf("[AarRes] %d AARs (%d with res), %d res files patched, %d macros, stub framework names: %d, R packages: %s, %d ms%n",
                aarFiles.size(), resDirs.size(), patched, macros.size(), missing.size(), pkgs, System.currentTimeMillis() - t0);
    }

    /**
     * The version suffix is removed before lookup: "-" followed by a digit up to ".aar". So
     * "core-1.9.0.aar" gives "core", and "core-ktx-1.9.0.aar" gives "core-ktx", which is in
     * neither list and ranks 500.
     */
    static int rank(String f, List<String> first, List<String> last) {
        String a = f.replaceAll("-[0-9][^-]*\\.aar$", "");
        int i = first.indexOf(a); if (i >= 0) return i;
        int j = last.indexOf(a); if (j >= 0) return 1000 + j;
        return 500;
    }

    /**
     * stderr is merged into stdout, and all output is read before waitFor so the child never
     * blocks on a full pipe. A nonzero exit prints the output without "ResourceType W" lines and
     * throws with the exit code and command.
     */
    static String run(List<String> cmd, boolean echoFail) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        int rc = p.waitFor();
        String s = new String(out, StandardCharsets.UTF_8);
        if (rc != 0) {
            System.err.println(s.lines().filter(l -> !l.contains("ResourceType W")).collect(Collectors.joining("\n")));
            throw new IllegalStateException("command failed (" + rc + "): " + String.join(" ", cmd));
        }
        return s;
    }

    /**
     * Decides from an entry name whether unzip extracts it.
     */
    interface F { boolean ok(String e); }
    static void unzip(Path zip, Path to, F filter) throws IOException {
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (!filter.ok(e.getName())) continue;
                // Entries whose normalized path falls outside the target directory, for example
                // through "../", are skipped.
                Path t = to.resolve(e.getName()).normalize();
                if (!t.startsWith(to.normalize())) continue;
                if (e.isDirectory()) { Files.createDirectories(t); continue; }
                Files.createDirectories(t.getParent());
                // Files.copy reads only the current entry from the ZipInputStream.
                // REPLACE_EXISTING lets a later archive overwrite the same path.
                Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Sorting the walked paths in reverse puts every child before its parent, so each directory is
     * already empty when it is deleted. A missing path does nothing.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
    }
}
