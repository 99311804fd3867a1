// Stand-in for the shop's server, which can't be had here: the files it serves besides JSON, made
// by the server itself (placeholder images, the conditions-of-sale PDF, the card payment pages).
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

class Media {

    /** Placeholder image per name: one solid colour each, 64x64, in distinct hues. */
    static Map<String, byte[]> images(List<String> names) throws IOException {
        Map<String, byte[]> res = new TreeMap<>();
        List<String> sorted = new ArrayList<>(new TreeSet<>(names));
        for (int i = 0; i < sorted.size(); i++) {
            String name = sorted.get(i);
            // Golden-ratio steps around the hue circle keep neighbouring names apart.
            float hue = (float) ((i * 0.618033988749895) % 1.0);
            Color color = Color.getHSBColor(hue, 0.55f, 0.85f);
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    img.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String lower = name.toLowerCase(Locale.ROOT);
            ImageIO.write(img, lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "jpg" : "png", out);
            res.put(name, out.toByteArray());
        }
        return res;
    }

    static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".mp4")) return "video/mp4";
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "image/png";
    }

    /** A one-page PDF holding a title and a line of text. */
    static byte[] pdf(String title, String line) {
        String content = "BT /F1 18 Tf 72 760 Td (" + title + ") Tj 0 -30 Td /F1 11 Tf (" + line + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            sb.append(String.format("%010d 00000 n \n", off));
        }
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The card payment page paymentTPV answers: a form the page posts to this server's tpv/pay. */
    static String tpvScript(String baseUrl, String order, String amount) {
        return "<html><body onload=\"document.forms[0].submit()\">"
                + "<form method=\"post\" action=\"" + baseUrl + "tpv/pay\">"
                + "<input type=\"hidden\" name=\"order\" value=\"" + order + "\"/>"
                + "<input type=\"hidden\" name=\"amount\" value=\"" + amount + "\"/>"
                + "<noscript><input type=\"submit\" value=\"Pay\"/></noscript>"
                + "</form></body></html>";
    }

    /** The result page, ending with the code: a refused payment's, as no card can be charged here ("10" when a test set it paid). */
    static String tpvResult(String code) {
        return "<html><body><p>Card payment " + ("10".equals(code) ? "completed" : "not completed")
                + ".</p><p id=\"Ds_Response\">" + code + "</p></body></html>";
    }
}
