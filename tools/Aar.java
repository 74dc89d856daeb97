/*
 * main runs three phases in order. First it extracts each AAR once, guarded by a per-AAR stamp
 * file, and collects the res folders and packages of main-scope AARs. Next it reruns aapt only
 * when some input is newer than resources.ap_. Last it rewrites the Robolectric properties on
 * every run. fixRes edits the extracted AAR res in place and only runs right after a fresh
 * extraction. list sorts directory listings so the aapt -S order and the first-seen duplicate
 * check do not depend on file system order.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run by Maven in generate-sources, from the project folder): stands in for the Android
 * Gradle plugin's AAR and resource handling.
 * 1. Unzips each AAR that maven-dependency-plugin copied to target/aars/{main,test} into target/aar/,
 *    and its classes.jar and libs/*.jar into target/classes (test AARs: target/test-classes).
 * 2. Fixes what Debian's aapt (v1) rejects in AAR res, then runs aapt on src/main/res plus every AAR's
 *    res: R classes for the app and each AAR package into target/generated-sources/r, the linked
 *    resources into target/resources.ap_.
 * 3. Writes com/android/tools/test_config.properties for Robolectric into target/test-classes.
 * Args: framework-res.apk. Skips work whose inputs have not changed.
 */
public class Aar {
    /**
     * Every output path derives from this; it is absolute, so aapt arguments and the written
     * properties hold full paths.
     */
    static final Path T = Paths.get("target").toAbsolutePath();

    public static void main(String[] a) throws Exception {
        // The framework APK path is passed to aapt as -I; with no argument this throws
        // ArrayIndexOutOfBoundsException.
        String framework = a[0];
        Path manifest = Paths.get("src/main/AndroidManifest.xml").toAbsolutePath();
        String appPkg = pkg(Files.readString(manifest));
        List<Path> res = new ArrayList<>();
        // A sorted set keeps --extra-packages unique and in a stable order across runs.
        Set<String> pkgs = new TreeSet<>();
        Set<String> seen = new HashSet<>();
        for (String scope : new String[]{"main", "test"}) {
            Path dir = T.resolve("aars/" + scope);
            if (!Files.isDirectory(dir)) continue;
            Path classes = T.resolve(scope.equals("main") ? "classes" : "test-classes");
            for (Path aar : list(dir)) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                // seen spans both scopes, so foo.aar present in main and test is handled only as
                // main and its jars go only into target/classes.
                if (!seen.add(name)) continue;
                Path out = T.resolve("aar/" + name);
                Path stamp = out.resolve(".done");
                // Re-extracts when the stamp is missing or the classes folder was deleted; the
                // stamp is written last, so an extraction that throws is redone next run.
                if (!Files.exists(stamp) || !Files.exists(classes)) {
                    unzip(aar, out, s -> true);
                    List<Path> jars = new ArrayList<>();
                    if (Files.exists(out.resolve("classes.jar"))) jars.add(out.resolve("classes.jar"));
                    if (Files.isDirectory(out.resolve("libs"))) jars.addAll(list(out.resolve("libs")));
                    // All jars extract into one shared folder, so module-info, the jar manifest
                    // and signature files are dropped rather than overwritten jar by jar.
                    for (Path j : jars)
                        unzip(j, classes, s -> !s.endsWith("module-info.class") && !s.equals("META-INF/MANIFEST.MF")
                                && !s.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)"));
                    // Only main res reach aapt; fixing right after unzip edits the freshly
                    // restored originals.
                    if (scope.equals("main")) fixRes(out.resolve("res"));
                    Files.writeString(stamp, "");
                }
                // Test AARs contribute classes only.
                if (!scope.equals("main")) continue;
                Path r = out.resolve("res");
                if (Files.isDirectory(r) && list(r).size() > 0) res.add(r);
                Path m = out.resolve("AndroidManifest.xml");
                Path rtxt = out.resolve("R.txt");
                // An AAR counts as declaring resources only if R.txt is non-empty; aapt then
                // writes an R class in its package too.
                if (Files.exists(m) && Files.exists(rtxt) && Files.size(rtxt) > 0) pkgs.add(pkg(Files.readString(m)));
            }
        }
        // The app's R class already comes from -M, so its package must not be repeated as an extra
        // one.
        pkgs.remove(appPkg);

        Path ap = T.resolve("resources.ap_");
        Path rDir = T.resolve("generated-sources/r");
        List<Path> inputs = new ArrayList<>(List.of(manifest, Paths.get("src/main/res"), Paths.get("src/main/assets")));
        inputs.addAll(res);
        // newest walks directories as well as files, so adding or deleting a res file also bumps
        // the time and forces a rerun.
        if (!Files.exists(ap) || !Files.isDirectory(rDir) || newest(inputs) > Files.getLastModifiedTime(ap).toMillis()) {
            long t0 = System.currentTimeMillis();
            // Both folders are emptied first so R classes or assets from removed inputs do not
            // linger.
            deleteTree(rDir);
            Files.createDirectories(rDir);
            Path assets = T.resolve("assets");
            deleteTree(assets);
            Files.createDirectories(assets);
            if (Files.isDirectory(Paths.get("src/main/assets"))) copyTree(Paths.get("src/main/assets"), assets);
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "--no-version-vectors", "-M", manifest.toString(), "-I", framework, "-A", assets.toString(),
                    "-J", rDir.toString(), "-F", ap.toString()));
            // aapt scans -S folders left to right with earlier matches winning, so app res
            // overrides AAR res; --auto-add-overlay lets later folders add new names.
            cmd.add("-S");
            cmd.add(Paths.get("src/main/res").toAbsolutePath().toString());
            for (Path r : res) { cmd.add("-S"); cmd.add(r.toString()); }
            if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            // Deleting the ap_ on failure makes the next run retry instead of seeing a fresh
            // output and skipping.
            if (p.waitFor() != 0) {
                Files.deleteIfExists(ap);
                System.err.println("aapt failed");
                System.exit(1);
            }
            System.out.println("aapt: " + (System.currentTimeMillis() - t0) + " ms, " + res.size() + " AAR res dirs");
        }

        Path cfg = T.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + ap
                + "\nandroid_custom_package=" + appPkg + "\n");
    }

    /**
     * Returns the first package="..." value, or null when there is none.
     */
    static String pkg(String manifest) {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        return m.find() ? m.group(1) : null;
    }

    /** aapt v1 rejects <id name=".."/>, format=".." on android: attrs and @id/ references to ids declared later. */
    static void fixRes(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String x = Files.readString(f), y;
                // Folders such as values or values-v21 get the id and attr rewrites; layouts and
                // other XML get @id/ turned into @+id/, which declares the id at the reference so
                // declaration order no longer matters.
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    // Example: <id name="foo"/> and <id name="foo"></id> both become <item
                    // type="id" name="foo"/>.
                    y = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    // format is removed only from attr tags whose name starts with android:;
                    // quoteReplacement keeps $ or \ in the tag text literal.
                    y = Pattern.compile("<attr\\s[^>]*>").matcher(y).replaceAll(m -> Matcher.quoteReplacement(
                            m.group().contains("name=\"android:") ? m.group().replaceAll("\\s+format=\"[^\"]*\"", "") : m.group()));
                } else {
                    y = x.replace("\"@id/", "\"@+id/");
                }
                // Unchanged files are not rewritten, so their timestamps stay as extracted.
                if (!y.equals(x)) Files.writeString(f, y);
            }
        }
    }

    /**
     * Returns the latest modification time of any file or folder under the roots, or 0 when none
     * exist.
     */
    static long newest(List<Path> roots) throws IOException {
        long n = 0;
        for (Path r : roots) {
            if (!Files.exists(r)) continue;
            try (Stream<Path> s = Files.walk(r)) {
                for (Path p : (Iterable<Path>) s::iterator) n = Math.max(n, Files.getLastModifiedTime(p).toMillis());
            }
        }
        return n;
    }

    static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    static void unzip(Path zip, Path to, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !keep.test(e.getName())) continue;
                // Normalizing then checking startsWith skips entries such as ../x that would land
                // outside the target folder.
                Path f = to.resolve(e.getName()).normalize();
                if (!f.startsWith(to)) continue;
                Files.createDirectories(f.getParent());
                // The stream yields only the current entry's bytes here, and existing files are
                // overwritten.
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path d = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(d);
                else Files.copy(p, d, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
