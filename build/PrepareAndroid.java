// Build step run by exec-maven-plugin in generate-sources: Maven puts no AAR on a class path and
// cannot unpack one, so this unzips each AAR that maven-dependency-plugin listed, puts its classes
// where javac and surefire see them, links every resource with Debian's aapt into R classes and
// one resource apk, and writes the file that tells Robolectric where those are.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class PrepareAndroid {
    /**
     * args[0] is the project base directory and args[1] is the platform jar that aapt links
     * against with -I. The app's own res directory is the first -S, and each main AAR's res is
     * appended after it in list order.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = base.resolve("target"), unpacked = target.resolve("aar");
        // Main-scope AARs are also merged into the full set, so an AAR that only the main list
        // names still gets unpacked. LinkedHashSet keeps the listed order and drops repeated
        // paths.
        Set<String> main = new LinkedHashSet<>(list(target.resolve("aars-main.txt")));
        Set<String> all = new LinkedHashSet<>(list(target.resolve("aars-all.txt")));
        all.addAll(main);
        // For aapt, -f overwrites old output, -m puts R.java in package directories under -J, and
        // -F names the resource apk to write.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-J", target.resolve("generated-sources/r").toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        for (String aar : all) {
            // The unpack directory is the file name with ".aar" removed, for example
            // .../appcompat-1.2.0.aar becomes target/aar/appcompat-1.2.0.
            Path dir = unpacked.resolve(Paths.get(aar).getFileName().toString().replace(".aar", ""));
            unzip(Paths.get(aar), dir);
            // Classes of a main-scope AAR go to target/classes. Those of a test-only AAR go to
            // test-classes.
            Path classes = target.resolve(main.contains(aar) ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) try (DirectoryStream<Path> libs = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) { libs.forEach(jars::add); }
            for (Path jar : jars) unzip(jar, classes);
            Path res = dir.resolve("res"), rTxt = dir.resolve("R.txt");
            // Only main-scope AARs take part in linking. Their values XML is rewritten in place in
            // the unpacked copy before aapt reads it.
            if (Files.isDirectory(res) && main.contains(aar)) {
                rewriteIds(res.resolve("values"));
                command.add("-S");
                command.add(res.toString());
            }
            // A non-empty R.txt marks an AAR that declares resources. Its manifest package is
            // added so aapt also writes an R class in that package.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0 && main.contains(aar)) packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
        }
        // --extra-packages takes the packages joined by ':', for example "a.b:c.d".
        command.addAll(List.of("-A", base.resolve("src/main/assets").toString(), "--extra-packages", String.join(":", packages)));
        Files.createDirectories(target.resolve("generated-sources/r"));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // inheritIO sends aapt's output to the build log. A non-zero exit stops the build and
        // reports the full command.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed: " + command);
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The manifest given is the app's own one, and the custom package is read from its package
        // attribute.
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=" + manifestPackage(base.resolve("src/main/AndroidManifest.xml")) + "\n");
    }

    static List<String> list(Path file) throws IOException {
        // A missing or blank list file yields an empty list. Otherwise entries are split on the
        // platform path separator, so "a.aar:b.aar" on Unix gives two paths.
        if (!Files.exists(file)) return List.of();
        String text = Files.readString(file).trim();
        return text.isEmpty() ? List.of() : Arrays.asList(text.split(File.pathSeparator));
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                Path out = to.resolve(entry.getName()).normalize();
                // Entries whose normalized path leaves the target, such as "../x", are skipped. So
                // are directory entries, since parents are created on demand, and META-INF files,
                // so jar manifests and signatures are not copied into the shared class directory.
                if (!out.startsWith(to) || entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the current entry's bytes.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // aapt 1 rejects the aapt2-only <id name="x"/> form that some AARs hold in values.
    static void rewriteIds(Path values) throws IOException {
        // An AAR with no values directory needs no rewrite.
        if (!Files.isDirectory(values)) return;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(values, "*.xml")) {
            for (Path file : files) {
                String xml = Files.readString(file, StandardCharsets.UTF_8);
                // For example, <id name="foo" /> becomes <item type="id" name="foo"/>. A file is
                // written back only when something changed.
                String fixed = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                if (!fixed.equals(xml)) Files.writeString(file, fixed, StandardCharsets.UTF_8);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // The first package="..." anywhere in the manifest text is taken. A manifest without one
        // fails the build.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }
}
