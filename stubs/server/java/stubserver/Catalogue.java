// Stand-in for the shop's server, which can't be had here: one language's catalogue, read from the
// same plain file the app downloads (data/catalogue_<lang>.txt), so the server and the app's
// database hold the same models, products, sizes and colours.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Catalogue {

    /** Written in the data file where the CDN base URL goes; replaced when the zip is built. */
    static final String CDN_TOKEN = "${cdn}";

    final String lang;
    final String text;
    final long lastModified;
    /** table name -> rows, each row column name -> value (null for SQL NULL). */
    final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

    Catalogue(String lang, Path file) throws IOException {
        this.lang = lang;
        this.text = Files.readString(file, StandardCharsets.UTF_8);
        this.lastModified = Files.getLastModifiedTime(file).toMillis();
        String table = null;
        List<String> cols = null;
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.startsWith("INSERT INTO ")) {
                int p = line.indexOf('(');
                table = line.substring("INSERT INTO ".length(), p).trim();
                cols = new ArrayList<>();
                for (String c : line.substring(p + 1, line.indexOf(')')).split(",")) {
                    cols.add(c.trim());
                }
                tables.computeIfAbsent(table, k -> new ArrayList<>());
            } else if (line.startsWith("(") && table != null) {
                List<String> vals = tuple(line);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < cols.size(); i++) {
                    row.put(cols.get(i), i < vals.size() ? vals.get(i) : null);
                }
                tables.get(table).add(row);
            }
        }
    }

    /** Values of one "(a,'b',...)" line: quoted texts with '' for a quote, numbers, NULL. */
    private static List<String> tuple(String line) {
        List<String> vals = new ArrayList<>();
        int i = 1;
        while (i < line.length()) {
            while (line.charAt(i) == ' ') i++;
            if (line.charAt(i) == '\'') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (line.charAt(i) != '\'' || (i + 1 < line.length() && line.charAt(i + 1) == '\'')) {
                    if (line.charAt(i) == '\'') i++;
                    sb.append(line.charAt(i++));
                }
                i++;
                vals.add(sb.toString());
            } else {
                int end = i;
                while (line.charAt(end) != ',' && line.charAt(end) != ')') end++;
                String v = line.substring(i, end).trim();
                vals.add(v.equalsIgnoreCase("NULL") ? null : v);
                i = end;
            }
            while (line.charAt(i) == ' ') i++;
            if (line.charAt(i) == ')') break;
            i++; // the comma
        }
        return vals;
    }

    List<Map<String, String>> rows(String table) {
        return tables.getOrDefault(table, new ArrayList<>());
    }

    Map<String, String> find(String table, String col, String value) {
        for (Map<String, String> r : rows(table)) {
            if (value != null && value.equals(r.get(col))) return r;
        }
        return null;
    }

    /** Products of a model (by its IDSAP), optionally one colour, outlet or not, in size order. */
    List<Map<String, String>> products(String model, String color, boolean outlet) {
        List<Map<String, String>> res = new ArrayList<>();
        for (Map<String, String> p : rows("s4hana_products")) {
            if (p.get("MODEL").equals(model) && (color == null || color.isEmpty() || color.equals(p.get("COLOR")))
                    && outlet == "1".equals(p.get("ISOUTLET"))) {
                res.add(p);
            }
        }
        res.sort((a, b) -> Integer.compare(sizeOrder(a.get("SIZE")), sizeOrder(b.get("SIZE"))));
        return res;
    }

    Map<String, String> product(String code, boolean outlet) {
        for (Map<String, String> p : rows("s4hana_products")) {
            if (p.get("CODE").equals(code) && outlet == "1".equals(p.get("ISOUTLET"))) return p;
        }
        return null;
    }

    int sizeOrder(String size) {
        Map<String, String> s = find("sizes", "CODE", size);
        return s == null ? 999 : Integer.parseInt(s.get("ORDEN"));
    }

    String sizeDescription(String size) {
        Map<String, String> s = find("sizes", "CODE", size);
        return s == null ? size : s.get("DESCRIPTION");
    }

    boolean sizeForChildren(String size) {
        Map<String, String> s = find("sizes", "CODE", size);
        return s != null && "1".equals(s.get("ISFORCHILDREN"));
    }

    String colorName(String color) {
        Map<String, String> c = find("colors", "CODE", color);
        return c == null ? color : c.get("DESCRIPTION");
    }

    String modelName(String model) {
        Map<String, String> m = find("s4hana_models", "IDSAP", model);
        Map<String, String> info = find("models_info", "CODE", m == null ? model : m.get("CODE"));
        return info == null ? model : info.get("NAME");
    }

    /** The model's product photo in that colour, else its adult photo; CDN_TOKEN replaced. */
    String image(String model, String color, String cdn) {
        String adult = null;
        for (Map<String, String> i : rows("models_images")) {
            if (!model.equals(i.get("CODE"))) continue;
            if ("Image_Product".equals(i.get("TYPE")) && color.equals(i.get("COLOR"))) {
                return i.get("URL").replace(CDN_TOKEN, cdn);
            }
            if ("Image_Adult".equals(i.get("TYPE"))) adult = i.get("URL").replace(CDN_TOKEN, cdn);
        }
        return adult;
    }

    /** Image names (paths under the CDN) the catalogue and the app's fixed URLs use. */
    List<String> imageNames() {
        List<String> names = new ArrayList<>();
        int p = 0;
        while ((p = text.indexOf(CDN_TOKEN, p)) >= 0) {
            int end = text.indexOf('\'', p);
            names.add(text.substring(p + CDN_TOKEN.length(), end));
            p = end;
        }
        // Categoria.recuperarImagenCategorias: <cdn>Categories/<code>.jpg
        for (Map<String, String> c : rows("categorie")) {
            names.add("Categories/" + c.get("CODE") + ".jpg");
        }
        return names;
    }

    /** The file as a zip of one STORED entry, so its size is in the local header. */
    byte[] zip(String cdn) throws IOException {
        byte[] data = text.replace(CDN_TOKEN, cdn).getBytes(StandardCharsets.UTF_8);
        CRC32 crc = new CRC32();
        crc.update(data);
        ZipEntry e = new ZipEntry("catalogue_" + lang + ".txt");
        e.setMethod(ZipEntry.STORED);
        e.setSize(data.length);
        e.setCompressedSize(data.length);
        e.setCrc(crc.getValue());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            zos.putNextEntry(e);
            zos.write(data);
            zos.closeEntry();
        }
        return out.toByteArray();
    }
}
