package eu.telnolio.mcommerce.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.dto.Carrito;
import eu.telnolio.mcommerce.data.dto.Carrito_Detalle;
import eu.telnolio.mcommerce.data.dto.Direccion;
import eu.telnolio.mcommerce.data.dto.TipoPago;
import eu.telnolio.mcommerce.retrofit.RESTLlamadaRespuesta;
import eu.telnolio.mcommerce.util.UtilApp;
import stubpaypal.PayPalCheckout;

import java.util.ArrayList;

/**
 * Checkout step two. It receives from Pago1Activity the cart, its lines and the delivery and
 * invoice addresses, and shows the order with the amounts of GetShoppingCart. Confirming sends a
 * transfer with ConfirmShoppingCart to Pago4Activity. Card payments go on to Pago3Activity with
 * the TPV script (navegarPaso3), PayPal payments to PayPal with the order id (lanzarPayPal), and
 * both end in Pago4Activity.
 */
public class Pago2Activity extends BaseActivity {

	private Context cxt;
	private Bundle bdl;
	private Carrito carrito;
	public ArrayList<Carrito_Detalle> carritoDetalles = new ArrayList<Carrito_Detalle>();
	public ArrayList<Direccion> direcciones;
	/**
	 * Conditions of sale PDF address, set by the ConditionsSale_PDF call.
	 */
	public String pdf;

	@Override
	public void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);
		setContentView(R.layout.activity_pago2);
		super.onCreateBaseActivity(savedBundle);
		cxt = this;

		if (savedBundle == null) {
			savedBundle = getIntent().getBundleExtra("intentcom");
		}
		bdl = savedBundle;
		carrito = bdl.getParcelable(COM_CARRITO);
		carritoDetalles = bdl.getParcelableArrayList(COM_CARRITO_DETALLE);
		// Delivery address first, then invoice address, as Pago1Activity.navegarPago puts them.
		direcciones = bdl.getParcelableArrayList(COM_CARRITO_DIRECCIONES);

		if (!UtilApp.stringNoNula(tituloPantallaActual)) {
			View cabecera = findViewById(R.id.incCabecera);
			TextView tvTitulo = cabecera.findViewById(R.id.cabeceraTitulo);

			if (tvTitulo != null)
				tvTitulo.setText(R.string.cab_pedido);
		}

		// The lines keep what CarritoActivity stored in them: name, summary and total.
		LinearLayout lLineas = findViewById(R.id.lLineas);
		for (Carrito_Detalle detalle : carritoDetalles) {
			TextView tvLinea = new TextView(cxt);
			tvLinea.setPadding(0, 8, 0, 8);
			tvLinea.setText(detalle.modelName + "\n" + detalle.resumen + "\n"
					+ UtilApp.redondearDosDecimales(cxt, detalle.totalProducto) + " " + monedaActual);
			lLineas.addView(tvLinea);
		}
		((TextView) findViewById(R.id.tvEntrega)).setText(direcciones.get(0).resumen);
		((TextView) findViewById(R.id.tvFacturacion)).setText(direcciones.get(1).resumen);

		findViewById(R.id.tvCondiciones).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing opens until ConditionsSale_PDF has given the address.
				if (UtilApp.stringNoNula(pdf)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pdf)));
				}
			}
		});

		final View v_custom_btn = findViewById(R.id.v_custom_btn);
		v_custom_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mostrar_boton_progress(v_custom_btn);
				// The payment code chosen in Pago1Activity decides the way: the card page, or
				// ConfirmShoppingCart, which opens PayPal for "paymentByPayPal".
				if (TipoPago.PAYMENTBYCARD.equals(carrito.paymentCode)) {
					new RESTLlamadaRespuesta(cxt, "paymentTPV");
				} else {
					new RESTLlamadaRespuesta(cxt, "ConfirmShoppingCart", carrito.paymentCode);
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		if (!UtilApp.usuarioNoIdentificado(cxt)) {
			new RESTLlamadaRespuesta(cxt, "GetShoppingCart");
			new RESTLlamadaRespuesta(cxt, "ConditionsSale_PDF");
		}
	}

	/**
	 * Called with the cart returned by the GetShoppingCart call.
	 */
	public void mostrarCarrito(Carrito carrito) {
		// A cart without a code is treated as a failed GetShoppingCart response.
		if (carrito.code == null) {
			UtilApp.mostrarMensajeErrorWS(cxt, "GetShoppingCart", "", 1);
			return;
		}
		this.carrito = carrito;

		// Card and PayPal come with the key Pago1Activity compares; they show the label of their row there.
		String pago = carrito.paymentDescription;
		if (TipoPago.PAYMENTBYCARD.equals(pago))
			pago = getString(R.string.txt_Pago_tarjeta);
		else if (TipoPago.PAYMENTBYPAYPAL.equals(pago))
			pago = getString(R.string.txt_Pago_paypal);
		((TextView) findViewById(R.id.tvPago)).setText(pago);
		StringBuilder referencia = new StringBuilder();
		if (UtilApp.stringNoNula(carrito.reference))
			referencia.append(carrito.reference);
		if (UtilApp.stringNoNula(carrito.comments))
			referencia.append(referencia.length() > 0 ? "\n" : "").append(carrito.comments);
		((TextView) findViewById(R.id.tvReferencia)).setText(referencia);

		((TextView) findViewById(R.id.tvSubtotalDato)).setText(UtilApp.redondearDosDecimales(cxt, carrito.grossAmount) + " " + monedaActual);
		((TextView) findViewById(R.id.tvGastosDato)).setText(UtilApp.redondearDosDecimales(cxt, carrito.shippingCost) + " " + monedaActual);
		if (UtilApp.stringNoNula(carrito.vatTypeName))
			((TextView) findViewById(R.id.tvImpuestos)).setText(carrito.vatTypeName);
		((TextView) findViewById(R.id.tvImpuestosDato)).setText(UtilApp.redondearDosDecimales(cxt, carrito.totalTaxesAmount) + " " + monedaActual);
		((TextView) findViewById(R.id.tvTotalDato)).setText(UtilApp.redondearDosDecimales(cxt, carrito.netWithTaxesAmount) + " " + monedaActual);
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
	 * Called with the PayPal order id returned by ConfirmShoppingCart. An approved order is
	 * finished with FinishPayPal; a cancelled one shows the cancelled payment.
	 */
	public void lanzarPayPal(String orderId) {
		PayPalCheckout.start(orderId, new PayPalCheckout.Listener() {
			@Override
			public void onApproved(String orderId, String payerId) {
				new RESTLlamadaRespuesta(cxt, "FinishPayPal", orderId, payerId);
			}

			@Override
			public void onCanceled(String orderId) {
				navegarPaso4(TPV_CANCEL);
			}
		});
	}
}
