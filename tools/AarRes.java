/*
 * Prepares Android resources and classes for a Maven build from library archives. It unpacks each
 * archive's classes into the compile output, rewrites each library's resource tree, then compiles
 * and links them with the app's resources through aapt2 into one resource package and symbol
 * table. It finally emits R classes for library packages using the linked ids. The phases in main
 * must run in order, since each reads files an earlier one writes: the rewritten res folders,
 * stable-ids.txt and R.txt. Macro values gathered from all libraries feed fix, and style names
 * gathered from res map committed R field names back to dotted names.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin in generate-sources (java tools/AarRes.java BASEDIR):
 *  1. unzips every target/aars/*.aar into target/aar/NAME, and the classes of its classes.jar and libs/*.jar into target/classes;
 *  2. copies each AAR's res/ into target/aar-res/NAME/res, rewritten for Debian's aapt2 (see fix());
 *  3. runs aapt2 compile+link against framework-res.apk with --stable-ids made from the committed library R.java files
 *     (src/main/java/**\/R.java), so their ids keep their numbers: target/res.apk, target/R.txt, the app R.java;
 *  4. writes one R.java per library package from its own R.txt with the app's ids (like AGP), except packages whose R is committed;
 *  5. writes target/test-classes/com/android/tools/test_config.properties for Robolectric's binary resource mode.
 */
public class AarRes {
  /**
   * Set once at the start of main and read only there; the helpers take explicit paths.
   */
  static Path base, target;
  /**
   * Can be overridden with -Dframework; passed to aapt2 link as the -I include.
   */
  static final String FW = System.getProperty("framework", "/usr/share/android-framework-res/framework-res.apk");

  public static void main(String[] args) throws Exception {
    // With no argument the current directory is used; normalizing matters because unzip compares
    // normalized entry paths against destinations derived from base.
    base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
    target = base.resolve("target");
    Path aars = target.resolve("aars"), aarDir = target.resolve("aar"), classes = target.resolve("classes"),
        resOut = target.resolve("aar-res"), gen = target.resolve("generated-sources/r");
    // Output folders are emptied each run so files of removed archives or stale R classes do not
    // linger; classes is only created, never cleared.
    for (Path p : List.of(aarDir, resOut, gen)) deleteTree(p);
    Files.createDirectories(classes);
    String appPkg = attr(read(base.resolve("src/main/AndroidManifest.xml")), "package");

    // 1. unzip AARs and their classes
    List<Path> libs = new ArrayList<>();
    // Sorted by file name, so unpacking, later class overwrites (REPLACE_EXISTING) and the -R
    // order in linking are the same on every run.
    try (Stream<Path> s = Files.list(aars)) { s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(libs::add); }
    List<Lib> libList = new ArrayList<>();
    for (Path aar : libs) {
      // For example foo-1.2.aar gives foo-1.2, used as the folder name under both aar and aar-res.
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path dir = aarDir.resolve(name);
      unzip(aar, dir, e -> true);
      List<Path> jars = new ArrayList<>();
      if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
      // Only class entries are taken, leaving out each jar's META-INF and module descriptor, so
      // they do not collide in the shared classes output.
      for (Path j : jars) unzip(j, classes, e -> e.endsWith(".class") && !e.startsWith("META-INF/") && !e.equals("module-info.class"));
      // The package is the first package attribute of the archive's manifest; it places the
      // generated R class and is matched against committed R classes.
      Lib l = new Lib(); l.name = name; l.dir = dir; l.pkg = attr(read(dir.resolve("AndroidManifest.xml")), "package");
      libList.add(l);
    }

    // 2. library res rewritten for Debian's aapt2
    Map<String, String> macros = new HashMap<>();
    // All macros are gathered before any file is rewritten, so a reference in one library can use
    // a macro defined in another; on a repeated name the later library in sorted order wins.
    for (Lib l : libList) for (Path f : files(l.dir.resolve("res"), "glob:**/values*/*.xml")) {
      Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(read(f));
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
    List<Path> resDirs = new ArrayList<>();
    for (Lib l : libList) {
      Path src = l.dir.resolve("res");
      // A library with no res folder, or an empty one, adds no overlay.
      if (!Files.isDirectory(src) || files(src, "glob:**").isEmpty()) continue;
      Path dst = resOut.resolve(l.name).resolve("res");
      for (Path f : files(src, "glob:**")) {
        Path rel = src.relativize(f);
        // The first path element is the resource folder, such as values-night or layout.
        String folder = rel.getName(0).toString();
        // A folder whose -vNN qualifier exceeds 29 is skipped whole: values-v31 is dropped,
        // drawable-v21 is kept, and the (-|$) group keeps the match on a whole qualifier.
        if (Pattern.compile("-v(\\d+)(-|$)").matcher(folder).results().anyMatch(r -> Integer.parseInt(r.group(1)) > 29)) continue;
        Path o = dst.resolve(rel.toString());
        Files.createDirectories(o.getParent());
        // Only XML goes through fix; other files are copied byte for byte.
        if (f.toString().endsWith(".xml")) Files.writeString(o, fix(read(f), folder, macros));
        else Files.copy(f, o, StandardCopyOption.REPLACE_EXISTING);
      }
      // Only libraries that contributed files are added, in libList order.
      resDirs.add(dst);
    }

    // 3. committed library R classes: their ids become aapt2's stable ids
    Map<String, Path> committed = new TreeMap<>();
    // Every R.java under the sources whose package differs from the app's counts as a committed
    // library R; the TreeMap keeps the stable-ids file in package order.
    for (Path f : files(base.resolve("src/main/java"), "glob:**/R.java")) {
      Matcher m = Pattern.compile("^package ([\\w.]+);", Pattern.MULTILINE).matcher(read(f));
      if (m.find() && !m.group(1).equals(appPkg)) committed.put(m.group(1), f);
    }
    // Committed R fields carry underscores where style names had dots; this map reverses that, for
    // example Theme_App_Dark to Theme.App.Dark. App styles are read last and win on a collision.
    Map<String, String> styleNames = new HashMap<>();
    for (Path d : resDirs) for (Path f : files(d, "glob:**/values*/*.xml")) {
      Matcher m = Pattern.compile("<style name=\"([^\"]+)\"").matcher(read(f));
      while (m.find()) styleNames.put(m.group(1).replace('.', '_'), m.group(1));
    }
    for (Path f : files(base.resolve("src/main/res"), "glob:**/values*/*.xml")) {
      Matcher m = Pattern.compile("<style name=\"([^\"]+)\"").matcher(read(f));
      while (m.find()) styleNames.put(m.group(1).replace('.', '_'), m.group(1));
    }
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    Files.createDirectories(gen);
    {
      // The compiled intermediate archives are rebuilt from scratch each run.
      Path flat = target.resolve("aapt2-flat");
      deleteTree(flat); Files.createDirectories(flat);
      // --auto-add-overlay lets overlays add new resources, not only override; --java writes the
      // app R class into gen, and the text symbols become the R.txt read in phase 4.
      List<String> link = new ArrayList<>(List.of("aapt2", "link", "-o", target.resolve("res.apk").toString(), "-I", FW,
          "--manifest", manifest.toString(), "--auto-add-overlay", "--java", gen.toString(),
          "--output-text-symbols", target.resolve("R.txt").toString()));
      if (Files.isDirectory(base.resolve("src/main/assets"))) link.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
      for (Path d : resDirs) {   // libraries first, as overlays (-R), the app last
        // Named after the library folder, the parent of the res dir: aar-res/foo-1.2/res gives
        // foo-1.2.zip.
        Path z = flat.resolve(d.getParent().getFileName() + ".zip");
        run(List.of("aapt2", "compile", "--dir", d.toString(), "-o", z.toString()));
        link.addAll(List.of("-R", z.toString()));
      }
      Path appZ = flat.resolve("_app.zip");
      run(List.of("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appZ.toString()));
      // The app's archive is added without -R, so it is a regular link input rather than an
      // overlay.
      link.add(appZ.toString());
      // stable ids: every id of the committed R classes, attr included, plus <public> lines of the app's res
      StringBuilder ids = new StringBuilder();
      for (Path f : committed.values()) for (String[] e : committedIds(read(f))) {
        // A committed entry {string, app_name, 2131689472} becomes the line pkg:string/app_name =
        // 0x7f0f0000, where pkg is the app package because all resources land in its single table.
        String n = e[0].equals("style") ? styleNames.getOrDefault(e[1], e[1]) : e[1];
        ids.append(appPkg).append(':').append(e[0]).append('/').append(n).append(" = 0x").append(Long.toHexString(Long.parseLong(e[2]))).append('\n');
      }
      Path stable = target.resolve("stable-ids.txt");
      Files.writeString(stable, ids);
      link.addAll(List.of("--stable-ids", stable.toString()));
      // A failing link throws out of run and stops the build before any R class is written.
      run(link);
    }

    // 4. R.java per library package
    RTxt app = RTxt.parse(target.resolve("R.txt"));
    // Seeding with the app package keeps a library that shares it from getting a second R; add
    // returns false for a package already handled, so only the first library per package is
    // written.
    Set<String> done = new HashSet<>(Set.of(appPkg));
    for (Lib l : libList) {
      Path rtxt = l.dir.resolve("R.txt");
      // Libraries without a symbol file, or with an empty one, get no R class.
      if (!Files.exists(rtxt) || Files.size(rtxt) == 0 || !done.add(l.pkg)) continue;
      if (committed.containsKey(l.pkg)) continue;   // aapt2 gave the committed ids
      Path out = gen.resolve(l.pkg.replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, libraryR(l.pkg, RTxt.parse(rtxt), app));
    }

    // 5. Robolectric's build system API
    Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
        + "android_resource_apk=" + target.resolve("res.apk") + "\n"
        + "android_custom_package=" + appPkg + "\n");
  }

  /**
   * One unpacked archive: its folder name, manifest package and unpacked directory.
   */
  static class Lib { String name, pkg; Path dir; }

  /** Rewrites AAR res XML (made for a newer aapt2) into what Debian's aapt2 with its framework accepts. */
  static String fix(String s, String folder, Map<String, String> macros) {
    s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");                 // <id> tag
    s = s.replaceAll("<id name=\"([^\"]+)\">\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
    s = s.replaceAll("\\s*<macro name=\"[^\"]+\">[^<]*</macro>", "");                                   // <macro>
    // Each pass expands one level, so macros whose values use other macros resolve; after five
    // passes any remaining reference is left as is.
    for (int i = 0; i < 5 && s.contains("@macro/"); i++)
      s = Pattern.compile("@macro/([\\w.]+)").matcher(s).replaceAll(m -> Matcher.quoteReplacement(macros.get(m.group(1))));
    // Unit-less numbers and percentages become fractions: <dimen name="w">50%p</dimen> or one
    // holding 0.5 turns into a fraction item.
    s = s.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%p?)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
    s = s.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "");                                   // API 31 attr
    s = s.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");         // format on android: attr
    // Applies to every layout folder, qualified ones too; turning each @id reference into @+id
    // creates an id used before its declaration.
    if (folder.startsWith("layout")) s = s.replace("\"@id/", "\"@+id/");                                // forward @id refs
    return s;
  }

  /** R.txt: "int TYPE NAME 0x..." and "int[] styleable NAME { ... }", styleable children follow their array. */
  static class RTxt {
    /**
     * Key is type and name joined by a slash, such as attr/bar; styleable index lines are not
     * stored here.
     */
    Map<String, Long> ints = new LinkedHashMap<>();               // "type/name" -> id or index
    Map<String, long[]> arrays = new LinkedHashMap<>();          // styleable -> ids
    Map<String, List<String[]>> children = new LinkedHashMap<>(); // styleable -> [child, index]
    /**
     * For example "int[] styleable Foo { 0x7f010001, 0x101 }" sets cur to Foo and stores both ids,
     * "int styleable Foo_bar 0" adds child [bar, 0], and "int attr bar 0x7f010001" stores
     * attr/bar; lines with fewer than four tokens are skipped, and the split limit keeps the brace
     * list whole.
     */
    static RTxt parse(Path p) throws IOException {
      RTxt r = new RTxt(); String cur = null;
      for (String line : Files.readAllLines(p)) {
        String[] t = line.trim().split("\\s+", 4);
        if (t.length < 4) continue;
        if (t[0].equals("int[]")) {
          cur = t[2];
          String body = t[3].replaceAll("[{}\\s]", "");
          r.arrays.put(cur, body.isEmpty() ? new long[0] : Arrays.stream(body.split(",")).mapToLong(AarRes::num).toArray());
          r.children.put(cur, new ArrayList<>());
        } else if (t[1].equals("styleable")) {
          // A styleable index that does not start with the current array name and an underscore is
          // dropped.
          if (cur != null && t[2].startsWith(cur + "_")) r.children.get(cur).add(new String[]{t[2].substring(cur.length() + 1), t[3]});
        } else r.ints.put(t[1] + "/" + t[2], num(t[3]));
      }
      return r;
    }
  }

  /**
   * Each plain symbol takes the app's id under the same type and name, and those the app lacks are
   * counted and left out. A styleable child takes its id from the library array slot when its name
   * starts with android_, else from the app's attr. Children are sorted by id and renumbered: bar
   * (index 0, app id 0x7f040005) and android_text (index 1, slot 0x0101014f) give {0x0101014f,
   * 0x7f040005}, Foo_android_text = 0 and Foo_bar = 1.
   */
  static String libraryR(String pkg, RTxt lib, RTxt app) {
    Map<String, StringBuilder> cls = new TreeMap<>();
    int missing = 0;
    for (Map.Entry<String, Long> e : lib.ints.entrySet()) {
      String type = e.getKey().split("/")[0], name = e.getKey().split("/")[1];
      Long v = app.ints.get(e.getKey());
      if (v == null) { missing++; continue; }
      cls.computeIfAbsent(type, k -> new StringBuilder()).append("    public static final int ").append(name).append(" = 0x").append(Long.toHexString(v)).append(";\n");
    }
    for (Map.Entry<String, long[]> e : lib.arrays.entrySet()) {
      String st = e.getKey();
      List<long[]> kids = new ArrayList<>(); List<String> names = new ArrayList<>();
      for (String[] c : lib.children.get(st)) {
        int idx = Integer.parseInt(c[1]);
        Long id = c[0].startsWith("android_") ? (Long) e.getValue()[idx] : app.ints.get("attr/" + c[0]);
        if (id == null) { missing++; continue; }
        kids.add(new long[]{id, names.size()}); names.add(c[0]);
      }
      // Sorting puts the array's ids in ascending order, and each index constant below is the
      // child's position after sorting, not its library index.
      kids.sort(Comparator.comparingLong(k -> k[0]));
      StringBuilder b = cls.computeIfAbsent("styleable", k -> new StringBuilder());
      b.append("    public static final int[] ").append(st).append(" = { ")
          .append(kids.stream().map(k -> "0x" + Long.toHexString(k[0])).collect(Collectors.joining(", "))).append(" };\n");
      for (int i = 0; i < kids.size(); i++)
        b.append("    public static final int ").append(st).append("_").append(names.get((int) kids.get(i)[1])).append(" = ").append(i).append(";\n");
    }
    if (missing > 0) System.err.println("[AarRes] " + pkg + ": " + missing + " symbols of its R.txt are not in the table (left out)");
    StringBuilder o = new StringBuilder("/* Generated by tools/AarRes.java from the library's R.txt with the app's resource ids. */\npackage " + pkg + ";\n\npublic final class R {\n");
    // The TreeMap writes the nested classes in type name order.
    for (Map.Entry<String, StringBuilder> e : cls.entrySet())
      o.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
    return o.append("}\n").toString();
  }

  /** [type, name, value] of "public static final int NAME = 123;" in each nested class but styleable. */
  static List<String[]> committedIds(String src) {
    List<String[]> out = new ArrayList<>();
    // Each class body is taken lazily up to the first closing brace indented four spaces; R itself
    // and styleable are skipped, and only decimal values are matched, so hex literals are ignored.
    Matcher c = Pattern.compile("class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(src);
    while (c.find()) {
      if (c.group(1).equals("styleable") || c.group(1).equals("R")) continue;
      Matcher f = Pattern.compile("int (\\w+) = (\\d+);").matcher(c.group(2));
      while (f.find()) out.add(new String[]{c.group(1), f.group(1), f.group(2)});
    }
    return out;
  }

  static void run(List<String> cmd) throws Exception {
    // Output goes to the build log; a non-zero exit throws with the full command line.
    Process pr = new ProcessBuilder(cmd).inheritIO().start();
    if (pr.waitFor() != 0) throw new RuntimeException("failed: " + String.join(" ", cmd));
  }
  /**
   * 0x7f010001 is read as hexadecimal, anything else as decimal.
   */
  static long num(String s) { s = s.trim(); return s.startsWith("0x") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s); }
  static String read(Path p) throws IOException { return Files.readString(p, StandardCharsets.UTF_8); }
  /**
   * Returns the first quoted value of the attribute, or null when absent; the word boundary keeps
   * it from matching inside a longer word.
   */
  static String attr(String xml, String a) { Matcher m = Pattern.compile("\\b" + a + "=\"([^\"]+)\"").matcher(xml); return m.find() ? m.group(1) : null; }
  static List<Path> files(Path dir, String glob) throws IOException {
    // A missing directory yields an empty list; results are sorted so every caller sees a fixed
    // order.
    if (!Files.isDirectory(dir)) return List.of();
    PathMatcher pm = FileSystems.getDefault().getPathMatcher(glob);
    try (Stream<Path> s = Files.walk(dir)) { return s.filter(Files::isRegularFile).filter(pm::matches).sorted().collect(Collectors.toList()); }
  }
  static void unzip(Path zip, Path dest, java.util.function.Predicate<String> want) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.isDirectory() || !want.test(e.getName())) continue;
        Path o = dest.resolve(e.getName()).normalize();
        // An entry whose normalized path falls outside dest, such as ../x, is not written.
        if (!o.startsWith(dest)) continue;
        Files.createDirectories(o.getParent());
        Files.copy(in, o, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    // Reverse order deletes children before the directories that hold them.
    try (Stream<Path> s = Files.walk(p)) { for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q); }
  }
}
