/*
 * Runs the first checkout step: it takes a cart and its detail lines from the launching bundle,
 * requests the user's addresses and payment types, and shows them in one list whose footer holds
 * the reference, comment, payment checkboxes and buttons. cargarDirecciones turns the address
 * response into one list of delivery and invoice rows that AddressAdapter draws, and
 * cargarTiposPago sets up the three payment checkboxes that validaciones later checks. Row ticks
 * and the chosen payment code are written straight into the Direccion objects and the cart. The
 * continue button sends them with UpdateShoppingCart, and navegarPago forwards the cart, its
 * details and both chosen addresses to Pago2Activity.
 */
package eu.telnolio.mcommerce.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.dto.Carrito;
import eu.telnolio.mcommerce.data.dto.Carrito_Detalle;
import eu.telnolio.mcommerce.data.dto.Direccion;
import eu.telnolio.mcommerce.data.dto.Direcciones;
import eu.telnolio.mcommerce.data.dto.TipoPago;
import eu.telnolio.mcommerce.retrofit.RESTLlamadaRespuesta;
import eu.telnolio.mcommerce.util.UtilApp;

import java.util.ArrayList;
import java.util.List;

public class Pago1Activity extends BaseActivity {

	/**
	 * Assigned only in cargarTiposPago; validaciones and onCheckboxClicked use them, so payment
	 * types must be loaded before either runs.
	 */
	private CheckBox ckVisa, ckPayPal, ckTransfer;
	private Context cxt;
	private Activity activity;
	/**
	 * The saved state if any, otherwise the "intentcom" extra of the launching intent; it must
	 * carry "c_carrito" and "c_carrito_detalle".
	 */
	private Bundle bdl;
	private EditText etReferencia, etComentario;
	private View vista;
	private AddressAdapter adapter;
	/**
	 * Delivery rows first, including the store pickup and agency rows, then invoice rows;
	 * AddressAdapter indexes it directly.
	 */
	public ArrayList<Direccion> direcciones;
	/**
	 * Set by validaciones and by each row click, and read when the cart is sent and when
	 * navegarPago builds the next bundle.
	 */
	public Direccion direccionEntrega, direccionFacturacion;
	public ListView lvDireccion;
	private Carrito carrito;
	public ArrayList<Carrito_Detalle> carritoDetalles = new ArrayList<Carrito_Detalle>();
	 
	@Override
	public void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);
		setContentView(R.layout.activity_pago1);
		super.onCreateBaseActivity(savedBundle);
		cxt = this;
		activity = this;

		// On a fresh start there is no saved state, so the data passed by the previous screen is
		// used; a missing extra would fail on the next lines.
		if (savedBundle == null) {
			savedBundle = getIntent().getBundleExtra("intentcom");
		}
		bdl = savedBundle;
		carrito = bdl.getParcelable("c_carrito");
		carritoDetalles = bdl
				.getParcelableArrayList("c_carrito_detalle");

		// The title is only set here when UtilApp.stringNoNula rejects tituloPantallaActual, so a
		// title already held by BaseActivity is kept.
		if (!UtilApp.stringNoNula(tituloPantallaActual)) {
			View cabecera = findViewById(R.id.incCabecera);
			TextView tvTitulo = cabecera
					.findViewById(R.id.cabeceraTitulo);

			if (tvTitulo != null)
				tvTitulo.setText(R.string.cab_pedido);
		}

		lvDireccion = findViewById(R.id.lDireccion);
		lvDireccion.setFooterDividersEnabled(true);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and added as the list footer, so it scrolls below the address
		// rows; every footer field and checkbox is looked up inside this view.
		vista = inflater.inflate(R.layout.footer_pago1, null);
		lvDireccion.addFooterView(vista);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Starts empty on the first onStart, and only cargarDirecciones fills it. On a return the
		// rows already bound stay until the new ones come, since the adapter reads this list.
		if (direcciones == null)
			direcciones = new ArrayList<Direccion>();
		

		// Nothing is loaded for an unidentified user, and without a cart the screen returns to the
		// cart instead of requesting data.
		if (!UtilApp.usuarioNoIdentificado(cxt)) {
			recuperarDatosContacto(vista);

			if (carrito == null) {
				navegarCarrito();
			} else {
				
				new RESTLlamadaRespuesta(cxt,  "GetAddresses");
				new RESTLlamadaRespuesta(cxt, "PaymentTypes");
 			}
		}
	}

	/**
	 * Example with two delivery addresses, one invoice address and store pickup available:
	 * delivery rows get posicion 0 and 1, the pickup row 2, the agency row 3 and the invoice row
	 * 0, giving five entries where entries 0 and 4 start a section. Any exception, including an
	 * empty delivery list when the pickup or agency row reads its first entry, shows the
	 * GetAddresses error and keeps the previous list.
	 */
	public void cargarDirecciones(Direcciones diremanager) {
		try {

			int ind = 0;
			for (Direccion direEntrega : diremanager.delivery) { // Dir entrega
				// Pre-ticked only when the cart is neither store pickup nor agency client and its
				// delivery address text matches; unlike the invoice loop, this leaves
				// direccionEntrega unset.
				if (carrito.storePickUp == 0 && carrito.isAgencyClient == 0
						&& carrito.deliveryAddress.equals(direEntrega.address)) {
					direEntrega.isChecked = true;
				}
				direEntrega.resumen = direEntrega.address + "\n"
						+ direEntrega.mostrarDireccion();
				direEntrega.direccion = direEntrega.mostrarDireccion();
				// posicion is the index within the row's own type, not within direcciones; getView
				// draws a header at 0 and clicked compares it to untick same-type rows.
				direEntrega.posicion = ind;
				direEntrega.tipo = Direccion.DELIVERY;
				ind++;
			} // END DirEntrega

			ind = 0;
			for (Direccion direFactura : diremanager.invoice) { // Dir factura
				if (carrito.invoiceAddress.equals(direFactura.address)) {
					direFactura.isChecked = true;
					direccionFacturacion = direFactura;
				}
				direFactura.resumen = direFactura.address + "\n"
						+ direFactura.mostrarDireccion();
				direFactura.direccion = direFactura.mostrarDireccion();
				direFactura.posicion = ind;
				direFactura.tipo = Direccion.INVOICE;
				ind++;
			} // END forFactura

			// Any nonzero availability adds the pickup row; with -1 it is still shown, but ticking
			// it makes clicked show a message with the pickup store name.
			if (carrito.stpuAvailability != 0) { // Hay tienda
				String tienda = getString(R.string.txt_Pago_recoger_tienda);
				Direccion tiendaDTO = new Direccion(tienda, Direccion.DELIVERY,
						diremanager.delivery.size());
				tiendaDTO.street = getString(R.string.txt_Pago_recoger_tienda_gris);
				// The pickup row reuses the first real delivery address id, which
				// UpdateShoppingCart sends when this row is chosen.
				tiendaDTO.address_id = diremanager.delivery.get(0).address_id;

				if (carrito.storePickUp == 1)
					tiendaDTO.isChecked = true;
				diremanager.delivery.add(tiendaDTO);
			} // end hay tienda

			// Nombre de la agencia
			String agencia = getString(R.string.txt_Pago_agencia);
			// Always appended after the pickup row if present, so its posicion is the last
			// delivery index.
			Direccion agenciaDTO = new Direccion(agencia, Direccion.DELIVERY,
					diremanager.delivery.size());
			agenciaDTO.address_id = diremanager.delivery.get(0).address_id;
			// Si hay agencia, se conserva al volver atras desde otra pantalla
			if (UtilApp.stringNoNula(carrito.agencyName)) {
				agenciaDTO.isChecked = true;
				agenciaDTO.agencia = carrito.agencyName;
			}

			diremanager.delivery.add(agenciaDTO);

			// Añadir ambos arrays
			direcciones = new ArrayList<Direccion>();
			direcciones.addAll(diremanager.delivery);
			direcciones.addAll(diremanager.invoice);

		} catch (Exception e) {
			UtilApp.mostrarMensajeErrorWS(cxt, "GetAddresses",
					"", 1);
		}
		this.mostrarDirecciones();
	}

	public void mostrarDirecciones() {
		// Wires the footer only once rows exist; reference and comment are prefilled from the cart
		// and left as they are when the cart has none.
		if (direcciones != null && direcciones.size() > 0) {
			etReferencia = vista.findViewById(R.id.tvReferencia);
			if (UtilApp.stringNoNula(carrito.reference)) {
				etReferencia.setText(carrito.reference);
			}
			etComentario = vista.findViewById(R.id.tvComentario);
			if (UtilApp.stringNoNula(carrito.comments)) {
				etComentario.setText(carrito.comments);
			}

			// The cart is only sent when validaciones passes, which also sets direccionEntrega and
			// direccionFacturacion read by the request. Arguments go as pickup flag text, delivery
			// id, invoice id, comments, reference, agency name and payment code.
			final View v_custom_btn = vista.findViewById(R.id.v_custom_btn);
			v_custom_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (validaciones()) {
						mostrar_boton_progress(v_custom_btn);
						carrito.reference = etReferencia.getText().toString();
						carrito.comments = etComentario.getText().toString();
						new RESTLlamadaRespuesta(cxt, "UpdateShoppingCart",
								Integer.toString(carrito.storePickUp),
								direccionEntrega.address_id,
								direccionFacturacion.address_id,
								carrito.comments, carrito.reference,
								direccionEntrega.agencia, carrito.paymentCode);
					}
				}
			});
			
			vista.findViewById(R.id.btnVolver).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navegarCarrito();
				}
			});

			adapter = new AddressAdapter();
			lvDireccion.setAdapter(adapter);
		}
	}

	/**
	 * All three rows are hidden first, so a method absent from the response stays hidden. Each
	 * method's code is stored as its checkbox's autofill hint, where onCheckboxClicked reads it
	 * back, and a box starts ticked when its code equals the cart's paymentCode.
	 */
	public void cargarTiposPago(List<TipoPago> tipoPagos) {
		View visa = vista.findViewById(R.id.lVisa);
		View transfer = vista.findViewById(R.id.otroMetodoPago);
		View paypal = vista.findViewById(R.id.paypal);

		visa.setVisibility(View.GONE);
		transfer.setVisibility(View.GONE);
		paypal.setVisibility(View.GONE);

		ckVisa = vista.findViewById(R.id.checkboxVisa);
		ckTransfer = vista.findViewById(R.id.checkboxPaymentType);
		ckPayPal = vista.findViewById(R.id.checkboxPayPal);

		// "paymentByCard" and "paymentByPayPal" have their own rows; any other description goes to
		// the single transfer row and becomes its label, so with several such types the last
		// decides label and code.
		for (TipoPago tipo : tipoPagos) {
			if (tipo.description.equals("paymentByCard")) { // Visa
				visa.setVisibility(View.VISIBLE);
				ckVisa.setAutofillHints(tipo.code);
				if (UtilApp.stringNoNula(carrito.paymentCode)
						&& carrito.paymentCode.equals(tipo.code))
					ckVisa.setChecked(true);
			} else if (tipo.description.equals("paymentByPayPal")){ // PayPal
				paypal.setVisibility(View.VISIBLE);
				ckPayPal.setAutofillHints(tipo.code);
				if (UtilApp.stringNoNula(carrito.paymentCode)
						&& carrito.paymentCode.equals(tipo.code))
					ckPayPal.setChecked(true);
			} else { // Transfer

				transfer.setVisibility(View.VISIBLE);
				ckTransfer.setAutofillHints(tipo.code);
				TextView tvTransfer = transfer
						.findViewById(R.id.checkboxPaymentType_Text);
				tvTransfer.setText(tipo.description);

				if (UtilApp.stringNoNula(carrito.paymentCode)
						&& carrito.paymentCode.equals(tipo.code))
					ckTransfer.setChecked(true);
			}
		}
	}

	@Override
	public void volverClick(View v) {
		navegarCarrito();
	}

	/**
	 * Returns false after the first failing message, checking delivery, invoice and payment in
	 * that order. The ticked delivery row sets storePickUp to 1 for the pickup row and 0
	 * otherwise, and an agency row without a name fails at once. If several rows of one type are
	 * ticked, the last wins.
	 */
	private boolean validaciones() {
		boolean entrega = false, factura = false;

		for (Direccion dir : direcciones) {
			if (dir.tipo.equals(Direccion.DELIVERY) && dir.isChecked) {
				carrito.storePickUp = 0;
				entrega = true;
				direccionEntrega = dir;
				String recogidaTienda = getString(R.string.txt_Pago_recoger_tienda);
				String agencia = getString(R.string.txt_Pago_agencia);
				if (direccionEntrega.address.equals(recogidaTienda)) {
					carrito.storePickUp = 1;
				} else {
					if (direccionEntrega.address.equals(agencia)) {
						if (!UtilApp.stringNoNula(direccionEntrega.agencia)) {
							UtilApp.mostrarMensaje(cxt, getString(R.string.txt_Pago_validacion_agencia), "KO");
							return false;
						}
					}
				}

			}

			if (dir.tipo.equals(Direccion.INVOICE) && dir.isChecked) {
				factura = true;
				direccionFacturacion = dir;
			}
		}

		if (!entrega) {
			UtilApp.mostrarMensaje(cxt, getString(R.string.txt_Pago_validacion_entrega), "KO");
			return false;
		}

		if (!factura) {
			UtilApp.mostrarMensaje(cxt, getString(R.string.txt_Pago_validacion_facturacion), "KO");
			return false;
		}

		// The code itself was stored in the cart by onCheckboxClicked or came with the cart.
		if (!ckVisa.isChecked() && !ckTransfer.isChecked() && !ckPayPal.isChecked()) {
			UtilApp.mostrarMensaje(cxt, getString(R.string.txt_Pago_validacion_pago), "KO");
			return false;
		}

		return true;
	}

	/**
	 * The delivery address goes first and the invoice address second in "c_direcciones".
	 */
	public void navegarPago() {
		UtilApp.borrarCarritoMemoria(cxt);
		ArrayList<Direccion> direccionesElegidas = new ArrayList<Direccion>();
		direccionesElegidas.add(direccionEntrega);
		direccionesElegidas.add(direccionFacturacion);

		Bundle bundleDatos = super.generarDatosBundleActivityTraspaso();
		bundleDatos.putParcelable("c_carrito", carrito);
		bundleDatos.putParcelableArrayList("c_carrito_detalle",
				carritoDetalles);
		bundleDatos.putParcelableArrayList("c_direcciones", direccionesElegidas);
		navegarNuevaPantalla(generarDatosBundle(Pago2Activity.class,
				bundleDatos));
	}

	/**
	 * Makes the three boxes act as one choice: ticking one unticks the other two and copies its
	 * stored code into the cart. Unticking a box leaves paymentCode as it was, while validaciones
	 * then sees no box ticked.
	 */
	public void onCheckboxClicked(View view) {

		UtilApp.ocultarTecladoVirtual(activity);

		boolean checked = ((CheckBox) view).isChecked();
		switch (view.getId()) {
		case R.id.checkboxVisa:
			if (checked) {
				ckTransfer.setChecked(false);
				ckPayPal.setChecked(false);
				carrito.paymentCode = ckVisa.getAutofillHints()[0];
			}
			break;
			
		case R.id.checkboxPaymentType:
			if (checked) {
				ckVisa.setChecked(false);
				ckPayPal.setChecked(false);
				carrito.paymentCode = ckTransfer.getAutofillHints()[0];
			}
			break;
			
		case R.id.checkboxPayPal:
			if (checked) {
				ckVisa.setChecked(false);
				ckTransfer.setChecked(false);
				carrito.paymentCode = ckPayPal.getAutofillHints()[0];
			}
			break;	
		}

	}

	class AddressAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * False only between guardarAgencia ticking the agency row by code and the clicked call
		 * that follows, so that click opens no second dialog; clicked resets it to true.
		 */
		private boolean isCheckedByUser = true;

		public AddressAdapter() {
			mInflater = (LayoutInflater) Pago1Activity.this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return direcciones.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Child views are looked up and the tag set on every call, for new and recycled views
		 * alike, and every text, visibility and tick is set explicitly because a recycled view may
		 * still show another address.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Obtenemos el componente con el que trabajamos
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.itemlist_pago1, null);

				holder = new ViewHolder();
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.lvCabecera = convertView.findViewById(R.id.lCabecera);
			holder.tvCabecera = convertView.findViewById(R.id.tvCabecera);
			holder.tvSubCabecera = convertView.findViewById(R.id.tvSubCabecera);
			holder.texto = convertView.findViewById(R.id.ilTexto);
			holder.checkbox = convertView.findViewById(R.id.checkbox);
			holder.ivIcon = convertView.findViewById(R.id.ivModificar);

			convertView.setTag(holder);
			holder.ivIcon.setVisibility(View.GONE);
			
			Direccion direccion = direcciones.get(position);

			// posicion 0 marks the first row of each type, so one header appears above the
			// delivery rows and one above the invoice rows.
			if (direccion.posicion == 0) {
				if (direccion.tipo.equals(Direccion.INVOICE))
					holder.tvCabecera.setText(getResources().getString(R.string.txt_Pago_facturacion));
				else
					holder.tvCabecera.setText(getResources().getString(R.string.txt_Pago_entrega));

				holder.lvCabecera.setVisibility(View.VISIBLE);
			} else
				holder.lvCabecera.setVisibility(View.GONE);

			holder.tvSubCabecera.setText(direccion.address);
			holder.texto.setText("");
			holder.texto.setVisibility(View.VISIBLE);

			String agencia = getString(R.string.txt_Pago_agencia);
			String recogidaTienda = getString(R.string.txt_Pago_recoger_tienda);

			// The pickup and agency rows are recognised by the same string resources used to
			// create them. The agency row shows the formatted name and the edit icon only once a
			// name is stored, otherwise empty text.
			if (direccion.address.equals(recogidaTienda)) {
				holder.texto.setText(getString(R.string.txt_Pago_recoger_tienda_gris));
			} else if (direccion.address.equals(agencia)) {
				if (UtilApp.stringNoNula(direccion.agencia)) {
					SpannableStringBuilder builder = UtilApp.textoMultiformato(cxt,
							getString(R.string.txt_Pago_su_agencia1),
							direccion.agencia, android.R.color.black);
					builder.append("\n");
					builder.append(getString(R.string.txt_Pago_su_agencia2));
					holder.texto.setText(builder);
					holder.ivIcon.setVisibility(View.VISIBLE);
				}
			} else if (UtilApp.stringNoNula(direccion.direccion)) {
				holder.texto.setVisibility(View.VISIBLE);
				holder.texto.setText(direccion.direccion);
			} else
				holder.texto.setVisibility(View.GONE);

			// Pulsar el texto alterna el checkbox de la fila
			final ViewHolder holder1 = holder;
            holder.texto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    holder1.checkbox.setChecked(!holder1.checkbox.isChecked());
                    clicked(holder1);
                }
            });

			holder.checkbox.setChecked(direccion.isChecked);
			// clicked reads this position to find the Direccion, since the holder belongs to
			// whichever row the view is currently showing.
			holder.checkbox.setTag(position);
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clicked(holder1);
				}
			});
			return convertView;
		}

		/**
		 * Runs after the checkbox has changed, whether from a user tap, the text toggle or
		 * guardarAgencia. Example: ticking the agency row with isCheckedByUser true opens the
		 * dialog, and the loop below unticks every other delivery row while invoice rows stay as
		 * they are.
		 */
		private void clicked(ViewHolder viewHolder) {
			UtilApp.ocultarTecladoVirtual(activity);

			int position = (Integer) viewHolder.checkbox.getTag();
			Direccion direccion = direcciones.get(position);
			direccion.isChecked = viewHolder.checkbox.isChecked();
			if (direccion.isChecked) {

				String recogidaTienda = getString(R.string.txt_Pago_recoger_tienda);
				String agencia = getString(R.string.txt_Pago_agencia);

				if (direccion.address.equals(recogidaTienda)) {
					if (carrito.stpuAvailability == -1) {
						UtilApp.mostrarMensaje(cxt, getString(R.string.txt_Pago_delegacion, " " + carrito.storePickUpName));
					}
				} else if (direccion.address.equals(agencia)) {
					// El dialogo solo se abre cuando el check lo marca el usuario
					if(isCheckedByUser) {
						mostrarDialog(direccion, viewHolder, direccion.agencia);
					}
					isCheckedByUser = true;
				}
			}

			// Also runs on an untick, so unticking a row leaves its whole section with nothing
			// ticked.
			for (Direccion dir : direcciones) {
				if (direccion.tipo.equals(dir.tipo))
					if (direccion.posicion != dir.posicion)
						dir.isChecked = false;
			}

			notifyDataSetChanged();

			// The clicked row becomes the current choice for its type even when just unticked;
			// validaciones recomputes both before the cart is sent.
			if (direccion.tipo.equals(Direccion.DELIVERY))
				direccionEntrega = direccion;
			else 
				direccionFacturacion = direccion;
		}

		/**
		 * Both buttons pass the field's text to guardarAgencia, so cancel also saves any edit.
		 */
		private void mostrarDialog(final Direccion dto, final ViewHolder holder, final String agenciaGuardada) {
			LayoutInflater inflater = getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.dialog_agencia_transporte, null);
			final EditText etTexto = dialogView.findViewById(R.id.etTexto);
			if (UtilApp.stringNoNula(agenciaGuardada))
				etTexto.setText(agenciaGuardada);
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cxt);
			alertDialogBuilder.setView(dialogView);

			alertDialogBuilder.setPositiveButton(R.string.btn_dlg_aceptar, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					guardarAgencia(dto, holder, etTexto.getText().toString());
					dialog.dismiss();
				}
			});

			alertDialogBuilder.setNegativeButton(R.string.btn_dlg_cancelar,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					guardarAgencia(dto, holder,	etTexto.getText().toString());
					dialog.dismiss();
				}
			});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

		/**
		 * A non-empty name ticks an unticked row through a programmatic click with isCheckedByUser
		 * cleared, so no second dialog opens. An empty name unticks the row through the same click
		 * path, leaving the delivery section with nothing ticked.
		 */
		public void guardarAgencia(final Direccion dto, final ViewHolder holder,
				final String texto) {
			
			
			dto.agencia = texto;

			holder.texto.setText(texto);
			
			if (UtilApp.stringNoNula(texto)) {
				if (!holder.checkbox.isChecked()) {
					// Marcado por codigo: el click no debe volver a abrir el dialogo
					holder.checkbox.setChecked(true);
					this.isCheckedByUser = false;
					holder.checkbox.callOnClick();
				}
			} else {
				// callOnClick runs the checkbox listener, which calls clicked, so the Direccion
				// and the other rows update as for a user tap.
				holder.checkbox.setChecked(false);
				holder.checkbox.callOnClick();
				
			}
		}

		class ViewHolder {
			LinearLayout lvCabecera;
			TextView tvCabecera, tvSubCabecera, texto;
			ImageView ivIcon;
			CheckBox checkbox;
		}
	}
}
