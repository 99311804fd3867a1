package eu.telnolio.mcommerce.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityHelper {

    /**
     * Inclusive: a fontScale of exactly 1.3 already counts as large text.
     */
    private static final float FONT_SCALE_LARGE = 1.3f;
    /**
     * Widths below 360 dp count as zoomed; exactly 360 dp does not.
     */
    private static final float SCREEN_DP_THRESHOLD = 360f;

    /**
     * Detecta si el usuario ha activado alguna forma de accesibilidad que requiera
     * mostrar productos en una sola columna:
     *   - Texto grande en ajustes del sistema (fontScale >= 1.3)
     *   - Zoom pantalla alto (dp < 360) → elementos más grandes en pantalla
     *
     * En ambos casos los elementos se amplían y una sola columna garantiza
     * que se vean completamente y con tamaño suficiente para tocarlos.
     */
    public static boolean shouldUseSingleColumn(Configuration configuration, DisplayMetrics metrics) {
        boolean esTextoGrande = configuration.fontScale >= FONT_SCALE_LARGE;
        // Width in dp, for example 1080 px / 3.0 = 360 dp gives two columns, and 1080 px / 3.5 ≈
        // 308 dp gives one.
        float screenDp = metrics.widthPixels / metrics.density;
        boolean esPantallaZoom = screenDp < SCREEN_DP_THRESHOLD;
        Log.d("AccessibilityHelper",
                "fontScale=" + configuration.fontScale
                + ", screenWidthDp=" + screenDp
                + ", isFontScaleLarge=" + esTextoGrande
                + ", isScreenZoomed=" + esPantallaZoom);
        return esTextoGrande || esPantallaZoom;
    }

    /**
     * Detecta si TalkBack está activo en el dispositivo.
     */
    public static boolean isTalkBackActive(Context context) {
        AccessibilityManager am =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A missing manager gives false. Touch exploration is also true when other screen readers
        // turn it on.
        return am != null && am.isTouchExplorationEnabled();
    }

    /**
     * Uses the same threshold as shouldUseSingleColumn but ignores the screen width.
     */
    public static boolean isTextTooLarge(Configuration configuration) {
        return configuration.fontScale >= FONT_SCALE_LARGE;
    }
}
