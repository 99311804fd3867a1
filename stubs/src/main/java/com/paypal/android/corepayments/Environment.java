// Stand-in for the class of PayPal's Android SDK (com.paypal.android:core-payments), which the
// package registry does not serve. It holds only what data/dto/UserPayPal uses: the type itself.
package com.paypal.android.corepayments;

public enum Environment {
}
