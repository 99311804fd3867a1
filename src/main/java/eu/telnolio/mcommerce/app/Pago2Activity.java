package eu.telnolio.mcommerce.app;

import android.content.Context;
import android.os.Bundle;

import eu.telnolio.mcommerce.data.dto.Carrito;
import eu.telnolio.mcommerce.data.dto.Carrito_Detalle;
import eu.telnolio.mcommerce.data.dto.Direccion;

import java.util.ArrayList;

/**
 * Checkout step two. It receives from Pago1Activity the cart, its lines and the delivery and
 * invoice addresses. Card payments go on to Pago3Activity with the TPV script (navegarPaso3),
 * PayPal payments to PayPal with the order id (lanzarPayPal), and both end in Pago4Activity.
 */
public class Pago2Activity extends BaseActivity {

	private Context cxt;
	private Bundle bdl;
	private Carrito carrito;
	public ArrayList<Carrito_Detalle> carritoDetalles = new ArrayList<Carrito_Detalle>();
	public ArrayList<Direccion> direcciones;
	/**
	 * Conditions of sale PDF address, set by the GetConditionsSale call.
	 */
	public String pdf;

	@Override
	public void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);
		// No layout for this screen yet: setContentView and onCreateBaseActivity come with it.
		cxt = this;

		if (savedBundle == null) {
			savedBundle = getIntent().getBundleExtra("intentcom");
		}
		bdl = savedBundle;
		carrito = (Carrito) bdl.getParcelable(COM_CARRITO);
		carritoDetalles = bdl.getParcelableArrayList(COM_CARRITO_DETALLE);
		// Delivery address first, then invoice address, as Pago1Activity.navegarPago puts them.
		direcciones = bdl.getParcelableArrayList(COM_CARRITO_DIRECCIONES);
	}

	/**
	 * Called with the cart returned by the GetCarrito call.
	 */
	public void mostrarCarrito(Carrito carrito) {
		this.carrito = carrito;
	}

	/**
	 * Opens the card payment page step with the TPV script returned by the PaymentTPV call.
	 */
	public void navegarPaso3(String script) {
		Bundle parametros = generarDatosBundleActivityTraspaso();
		// Like navegarPaso4, the value travels under COM_COLECCION.
		parametros.putString(COM_COLECCION, script);

		navegarNuevaPantalla(generarDatosBundle(Pago3Activity.class, parametros));
	}

	/**
	 * Called with the PayPal order id returned by ConfirmShoppingCart.
	 */
	public void lanzarPayPal(String orderId) {
		// Not done yet: the PayPal checkout is a later step.
	}
}
