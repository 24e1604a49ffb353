/*
 * Control runs top to bottom in main. Arguments first fill the static map a, which every helper
 * reads. AARs are unpacked before anything else because aapt and the R writers need their res
 * folders, R.txt files and manifests. The R classes are compiled only after aapt has written the
 * app's own R.java into rDir. The resource step runs only when the apk or the app's R.class is
 * missing or some input is newer than the apk, whose modification time serves as the stamp. Marker
 * files (.aars per folder, .done per AAR) let reruns reuse earlier unpacking.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (JDK single-file launcher): unpacks the AAR dependencies, puts their
 * classes on the class path, compiles the resources with Debian's aapt into the app's R and
 * resource package, writes R classes for the AAR packages and the project's library packages,
 * and writes Robolectric's test config. Arguments are key=value pairs (see pom.xml).
 */
public class AndroidPrep {
    /**
     * Every key main reads without a default must be passed; a missing one comes back as null, and
     * Paths.get or split then throws.
     */
    static Map<String, String> a = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String s : args) {
            // Splits at the first '=', so values may themselves contain '='; an argument with no
            // '=' makes indexOf return -1 and substring throw.
            int i = s.indexOf('=');
            a.put(s.substring(0, i), s.substring(i + 1));
        }
        Path aarDir = Paths.get(a.get("aarDir"));
        // Main AAR classes go into the main class directory, and the returned folders feed aapt
        // and the R writers; test AARs only add classes to the test class directory.
        List<Path> main = unpack(split(a.get("aars")), aarDir.resolve("main"), Paths.get(a.get("classesDir")));
        unpack(split(a.get("testAars")), aarDir.resolve("test"), Paths.get(a.get("testClassesDir")));

        Path rDir = Paths.get(a.get("rDir"));
        Path apk = Paths.get(a.get("resourceApk"));
        Path symbols = Paths.get(a.get("symbolsDir"));
        List<Path> inputs = new ArrayList<>();
        inputs.add(Paths.get(a.get("manifest")));
        // Every res, assets and source directory counts as an input; newest skips paths that do
        // not exist.
        for (String r : a.get("res").split(",")) inputs.add(Paths.get(r));
        for (String d : a.get("assets").split(",")) inputs.add(Paths.get(d));
        for (String s : a.get("srcDirs").split(",")) inputs.add(Paths.get(s));
        String appPackage = manifestPackage(Paths.get(a.get("manifest")));
        // Checked as well, so a cleaned class directory forces a rebuild even when the apk is
        // still newer than its inputs.
        Path appR = Paths.get(a.get("classesDir"), appPackage.replace('.', '/'), "R.class");
        if (!Files.exists(apk) || !Files.exists(appR) || newest(inputs) > Files.getLastModifiedTime(apk).toMillis()) {
            aapt(main, rDir, apk, symbols);
            // These are the app's final ids: every R written below uses these values, not the ids
            // in an AAR's own R.txt.
            Map<String, Map<String, String>> syms = readSymbols(symbols.resolve("R.txt"));
            Map<String, Map<String, Set<String>>> byPackage = new TreeMap<>();
            for (Path aar : main) {
                Path rtxt = aar.resolve("R.txt");
                // An AAR with no R.txt, an empty one or no package attribute cannot be given an R
                // class, so it is skipped.
                if (!Files.exists(rtxt) || Files.size(rtxt) == 0) continue;
                String pkg = manifestPackage(aar.resolve("AndroidManifest.xml"));
                if (pkg == null) continue;
                // AARs that share a package merge their wanted names into one map.
                Map<String, Set<String>> want = byPackage.computeIfAbsent(pkg, k -> new TreeMap<>());
                for (String line : Files.readAllLines(rtxt)) {
                    String[] p = line.split(" ");
                    // R.txt lines look like "int string app_name 0x7f0a0001": field 1 is the type,
                    // field 2 the name, and shorter lines are ignored.
                    if (p.length >= 3) want.computeIfAbsent(p[1], k -> new TreeSet<>()).add(p[2]);
                }
            }
            // writeR keeps any file that already exists, so the app's own R from aapt is never
            // replaced and the first writer of a package wins; the TreeMap makes that order
            // alphabetical.
            for (Map.Entry<String, Map<String, Set<String>>> e : byPackage.entrySet()) writeR(rDir, e.getKey(), syms, e.getValue());
            // The project's own library packages: only the symbols that the sources name.
            Map<String, Set<String>> used = usedSymbols(a.get("srcDirs").split(","));
            // The list is colon-separated; the empty default splits to one empty entry, which the
            // isEmpty check drops.
            for (String pkg : a.getOrDefault("extraPackages", "").split(":")) {
                if (!pkg.isEmpty()) writeR(rDir, pkg, syms, used);
            }
            compileR(rDir, Paths.get(a.get("classesDir")));
            // The R constants are inlined, so the project's classes are all compiled again.
            delete(apk.getParent().resolve("maven-status"));
            // Sets the stamp at the end of the step, so an input touched while the step ran does
            // not count as newer on the next run.
            Files.setLastModifiedTime(apk, FileTime.fromMillis(System.currentTimeMillis()));
        }
        // Written on every run, even when the resources were up to date; the file lands on the
        // test class path, where Robolectric looks for it.
        Path cfg = Paths.get(a.get("testClassesDir"), "com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.write(cfg, List.of(
                "android_merged_manifest=" + Paths.get(a.get("manifest")).toAbsolutePath(),
                "android_resource_apk=" + apk.toAbsolutePath(),
                "android_custom_package=" + appPackage));
    }

    /**
     * The R classes are compiled here, apart from the sources: the first-commit R.java files stand
     * for the same classes at the same paths and are left out of the main compilation.
     */
    static void compileR(Path rDir, Path classesDir) throws IOException {
        // Collects every .java under rDir, both aapt's app R and the ones writeR added, and
        // compiles them in one javac run.
        List<String> files;
        try (Stream<Path> s = Files.walk(rDir)) {
            files = s.filter(p -> p.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList());
        }
        List<String> args = new ArrayList<>(List.of("-nowarn", "-encoding", "UTF-8", "-d", classesDir.toString()));
        args.addAll(files);
        // Null streams make javac use the standard streams, so its errors appear in the build log;
        // a non-zero result aborts the build.
        if (javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
            throw new IllegalStateException("javac failed on the R classes");
        }
    }

    /**
     * Splits on the platform path separator, drops blank entries and unresolved placeholders that
     * start with "${", and trims the rest. For example, "a.aar:${x}: b.aar" gives [a.aar, b.aar],
     * and null gives an empty list.
     */
    static List<String> split(String s) {
        List<String> l = new ArrayList<>();
        if (s == null) return l;
        for (String p : s.split(File.pathSeparator)) if (!p.isBlank() && !p.startsWith("${")) l.add(p.trim());
        return l;
    }

    /**
     * Returns the latest modification time of any file or directory in the given trees, roots
     * included; it returns 0 when none of the paths exists.
     */
    static long newest(List<Path> paths) throws IOException {
        long t = 0;
        for (Path p : paths) {
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                for (Path f : (Iterable<Path>) s::iterator) t = Math.max(t, Files.getLastModifiedTime(f).toMillis());
            }
        }
        return t;
    }

    /** Unpacks each AAR once and explodes its jars into classesDir; wipes both when the list changes. */
    static List<Path> unpack(List<String> aars, Path dir, Path classesDir) throws IOException {
        // The stamp holds the newline-joined AAR list of the last run. When the list differs, both
        // the unpacked folders and the class directory are wiped so that classes from a removed
        // AAR do not linger. On a first run there is no stamp and nothing is wiped.
        Path stamp = dir.resolve(".aars");
        String list = String.join("\n", aars);
        if (Files.exists(stamp) && !Files.readString(stamp).equals(list)) {
            delete(dir);
            delete(classesDir);
        }
        Files.createDirectories(dir);
        List<Path> out = new ArrayList<>();
        for (String aar : aars) {
            Path f = Paths.get(aar);
            // For example, core-1.2.aar unpacks to dir/core-1.2.
            String name = f.getFileName().toString().replaceAll("\\.aar$", "");
            Path target = dir.resolve(name);
            out.add(target);
            // .done is created only after unzipping, fixing resources and copying classes, so an
            // AAR interrupted part-way is deleted and unpacked again.
            if (Files.exists(target.resolve(".done"))) continue;
            delete(target);
            unzip(f, target);
            Path res = target.resolve("res");
            if (Files.isDirectory(res)) fixRes(res);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(target.resolve("classes.jar"))) jars.add(target.resolve("classes.jar"));
            Path libs = target.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            // classes.jar is copied first, then the libs jars in listing order; a later jar
            // overwrites any class file an earlier one wrote.
            for (Path jar : jars) explode(jar, classesDir);
            Files.createFile(target.resolve(".done"));
        }
        Files.writeString(stamp, list);
        return out;
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries whose normalized path falls outside the target folder, such as "../x",
                // are skipped.
                Path p = to.resolve(e.getName()).normalize();
                if (!p.startsWith(to)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(p);
                } else {
                    Files.createDirectories(p.getParent());
                    Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void explode(Path jar, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // && binds tighter than ||, so directories are skipped (parents are created on
                // demand), and so is everything under META-INF except META-INF/services, whose
                // ServiceLoader registrations must stay on the class path.
                if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")) continue;
                Path p = to.resolve(n).normalize();
                if (!p.startsWith(to)) continue;
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void delete(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order lists each child before its parent, so each directory is already empty
            // when it is deleted; a single file is removed as well.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    /** Rewrites the aapt2-only forms that Debian's aapt1 rejects. */
    static void fixRes(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String t = Files.readString(f, StandardCharsets.UTF_8), o = t;
                // In values* folders, <id name="x"/> becomes <item type="id" name="x"/>, and the
                // format attribute is dropped from attrs named android:... in either attribute
                // order. For example, <attr format="color" name="android:textColor" becomes <attr
                // name="android:textColor".
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    t = t.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                    t = t.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
                } else {
                    // In all other folders, such as layouts, every "@id/ reference becomes "@+id/,
                    // which declares the id there.
                    t = t.replace("\"@id/", "\"@+id/");
                }
                // Only changed files are written, so untouched ones keep their modification time.
                if (!t.equals(o)) Files.writeString(f, t, StandardCharsets.UTF_8);
            }
        }
    }

    static void aapt(List<Path> aars, Path rDir, Path apk, Path symbols) throws Exception {
        // rDir is emptied first because writeR keeps any R.java it finds, so stale files from an
        // earlier run would otherwise survive.
        delete(rDir);
        Files.createDirectories(rDir);
        Files.createDirectories(symbols);
        Files.createDirectories(apk.getParent());
        // -m creates package folders under the -J directory for R.java, and --output-text-symbols
        // writes the R.txt that main reads next.
        List<String> cmd = new ArrayList<>(List.of(a.get("aapt"), "package", "-f", "-m", "--auto-add-overlay",
                "-M", a.get("manifest"), "-I", a.get("frameworkRes"), "-J", rDir.toString(),
                "--output-text-symbols", symbols.toString(), "-F", apk.toString()));
        // The app's resource folders go before the AARs', the same app-first order used for assets
        // below; folders that do not exist are left out.
        for (String r : a.get("res").split(",")) if (Files.isDirectory(Paths.get(r))) cmd.addAll(List.of("-S", r));
        for (Path aar : aars) if (Files.isDirectory(aar.resolve("res"))) cmd.addAll(List.of("-S", aar.resolve("res").toString()));
        Path merged = Paths.get(a.get("mergedAssets"));
        // The merged assets folder is rebuilt on every run: app assets first, then each AAR's, and
        // copyTree keeps the first copy of any path.
        delete(merged);
        for (String d : a.get("assets").split(",")) copyTree(Paths.get(d), merged);
        for (Path aar : aars) copyTree(aar.resolve("assets"), merged);
        // copyTree creates the folder only when it copies a file, so with no assets at all, -A is
        // left out.
        if (Files.isDirectory(merged)) cmd.addAll(List.of("-A", merged.toString()));
        String extra = a.getOrDefault("aaptExtraArgs", "");
        // Split on whitespace with no quoting, so a single extra argument cannot contain spaces.
        if (!extra.isBlank()) cmd.addAll(Arrays.asList(extra.trim().split("\\s+")));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    }

    /** Copies a folder; files already there win, so the app's assets come first. */
    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(f).toString());
                // An existing target is kept, so whichever call copies a path first wins.
                if (Files.exists(t)) continue;
                Files.createDirectories(t.getParent());
                Files.copy(f, t);
            }
        }
    }

    /** type -> name -> "int 0x..." or "int[] { ... }" from aapt's R.txt. */
    static Map<String, Map<String, String>> readSymbols(Path rtxt) throws IOException {
        Map<String, Map<String, String>> m = new TreeMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            // The limit of 4 keeps an array value with spaces in one field. For example, "int[]
            // styleable Foo { 0x7f010000, 0x7f010001 }" stores styleable → Foo → "int[] {
            // 0x7f010000, 0x7f010001 }"; shorter lines are skipped.
            String[] p = line.split(" ", 4);
            if (p.length < 4) continue;
            m.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], p[0] + " " + p[3]);
        }
        return m;
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Takes the first package="..." anywhere in the raw text; returns null when the file is
        // missing or has no such attribute.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** R.type.name tokens anywhere in the sources, with the styleable entries they imply. */
    static Map<String, Set<String>> usedSymbols(String[] dirs) throws IOException {
        Map<String, Set<String>> m = new TreeMap<>();
        // For example, R.string.app_name gives string → app_name. android.R.id.home also matches
        // because '.' before R is a word boundary, but writeR drops any name the app's R lacks.
        Pattern p = Pattern.compile("\\bR\\.(\\w+)\\.(\\w+)");
        for (String d : dirs) {
            Path dir = Paths.get(d);
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> s = Files.walk(dir)) {
                for (Path f : s.filter(x -> x.toString().endsWith(".java") && !x.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
                    Matcher mm = p.matcher(Files.readString(f, StandardCharsets.UTF_8));
                    while (mm.find()) m.computeIfAbsent(mm.group(1), k -> new TreeSet<>()).add(mm.group(2));
                }
            }
        }
        return m;
    }

    /** Writes pkg.R with the app's ids for the wanted symbols that the app's R has. */
    static void writeR(Path rDir, String pkg, Map<String, Map<String, String>> syms, Map<String, Set<String>> want) throws IOException {
        Path f = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        if (Files.exists(f)) return; // the app's own R from aapt, or a package already written
        StringBuilder b = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        // Nested classes follow the sorted type order of syms, and fields follow the sorted wanted
        // names, so the output is the same from run to run.
        for (Map.Entry<String, Map<String, String>> t : syms.entrySet()) {
            Set<String> names = want.get(t.getKey());
            if (names == null) continue;
            StringBuilder c = new StringBuilder();
            for (String n : names) {
                String v = t.getValue().get(n);
                if (v == null) continue;
                // A value such as "int 0x7f0a0001" splits at the first space into the type int and
                // the value 0x7f0a0001.
                String type = v.substring(0, v.indexOf(' ')), val = v.substring(v.indexOf(' ') + 1);
                // An array "{ 0x1, 0x2 }" loses its outer braces and is re-wrapped as {0x1, 0x2},
                // which is a valid Java initializer.
                if (type.equals("int[]")) val = "{" + val.replaceAll("^\\{|\\}$", "").trim() + "}";
                c.append("    public static final ").append(type).append(' ').append(n).append(" = ").append(val).append(";\n");
                if (type.equals("int[]")) {
                    for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                        // For a styleable array Foo, every int entry named Foo_..., such as
                        // Foo_android_text, is added unless it was already wanted. Array entries
                        // that share the prefix fail the "int " check.
                        if (e.getKey().startsWith(n + "_") && !names.contains(e.getKey()) && e.getValue().startsWith("int ")) {
                            c.append("    public static final int ").append(e.getKey()).append(" = ").append(e.getValue().substring(4)).append(";\n");
                        }
                    }
                }
            }
            // A type with no emitted fields gets no nested class.
            if (c.length() > 0) b.append("  public static final class ").append(t.getKey()).append(" {\n").append(c).append("  }\n");
        }
        b.append("}\n");
        Files.createDirectories(f.getParent());
        Files.writeString(f, b.toString());
    }
}
