package eu.telnolio.mcommerce;

public final class BuildConfig {
    public static final String APPLICATION_ID = "eu.telnolio.mcommerce";
    public static final String APP_NAME_CONTRARIA = "STAMINA";
    public static final String BRAND = "roly";
    public static final String BUILD_TYPE = "release";
    public static final String CARRITO_MIXTO = "GORROL";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "roly";
    public static final String OPEN_APP_CONTRARIA = "com.stamina.shop";
    public static final String OPEN_WEB_CONTRARIA = "https://sister-shop.example/defaultsta.aspx";
    public static final String PRUEBAS_URL = "https://dev.mcommerce-api.example:2087";
    public static final String REAL_URL = "https://mcommerce-api.example:2087";
    public static final int VERSION_CODE = 70;
    public static final String VERSION_NAME = "2.2.2";
}
