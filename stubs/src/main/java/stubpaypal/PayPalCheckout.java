// Stand-in for PayPal's checkout (PayPal's Android SDK, com.paypal.android:paypal-web-payments,
// which opens PayPal's page for the order and answers whether the buyer approved it). The package
// registry does not serve that SDK, and no payment can be made here: every order comes back not
// paid (cancelled). Only tests set it to paid, by code among the tests.
package stubpaypal;

import android.os.Handler;
import android.os.Looper;

public final class PayPalCheckout {

    /** The checkout's answer, on the main thread, as when the buyer comes back from PayPal. */
    public interface Listener {
        void onApproved(String orderId, String payerId);

        void onCanceled(String orderId);
    }

    private static boolean paid = false;

    private PayPalCheckout() {
    }

    public static void start(final String orderId, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onApproved(orderId, "PAYER-" + orderId);
                } else {
                    listener.onCanceled(orderId);
                }
            }
        });
    }
}
