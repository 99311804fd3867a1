package eu.telnolio.mcommerce.app;

/**
 * Checkout step three: the card payment page, opened by Pago2Activity.navegarPaso3 with the TPV
 * script and ending in navegarPaso4 with one of the TPV_* codes. The back key, the back arrow and
 * the menu are blocked here (see BaseActivity).
 */
public class Pago3Activity extends BaseActivity {
}
