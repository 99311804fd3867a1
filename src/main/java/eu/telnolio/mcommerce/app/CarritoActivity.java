/*
 * Shows the shopping cart and handles checkout, clearing, line deletion and saving it as a
 * favourite. onStart takes the contact data and cart from memory or requests them through
 * RESTLlamadaRespuesta; mostrarCarrito and leerDatosContacto apply fetched results to the screen.
 * comprobarCarrito groups lines by warehouse, builds the free-shipping hints and the stock flag,
 * and then calls cargarCarrito, which fills the totals and binds CarritoAdapter. The adapter shows
 * one group per cart line and one child per size. The fields carrito_cliente, almacenesCarrito,
 * mensaje, superaStock and dto are shared by these methods and by the click handlers.
 */
package eu.telnolio.mcommerce.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.dto.Almacen;
import eu.telnolio.mcommerce.data.dto.Carrito;
import eu.telnolio.mcommerce.data.dto.Carrito_Detalle;
import eu.telnolio.mcommerce.data.dto.Carrito_Detalle_Producto;
import eu.telnolio.mcommerce.data.dto.DatosContacto;
import eu.telnolio.mcommerce.retrofit.RESTLlamadaRespuesta;
import eu.telnolio.mcommerce.util.CustomGlide;
import eu.telnolio.mcommerce.util.UtilApp;

import java.util.ArrayList;

public class CarritoActivity extends BaseActivity {

    private boolean vistaCompacta = true;
    /**
     * Set by comprobarCarrito when any line exceeds stock. It greys the checkout button and makes
     * checkout show a KO message instead of going to payment.
     */
    private boolean superaStock=false;
    private Context cxt;
    /**
     * The line most recently drawn or clicked. Every getGroupView call overwrites it, so click
     * handlers reload it from their own groupPosition before using it.
     */
    private Carrito_Detalle dto;
    private ExpandableListView lvListaCarrito;
    private CarritoAdapter listCarritoAdapter;
    /**
     * Footer inflated once in onCreate. It holds the subtotal, handling and total texts and the
     * customer-service block.
     */
    private View vista;
    private Carrito carrito_cliente;
    private TextView tvSubtotal, tvGastos, tvTotal;
    public AddCarritoBehaviour addCarritoBehaviour;
    /**
     * One Almacen per distinct clave(), whose total is the sum of its lines. It is rebuilt on
     * every comprobarCarrito call.
     */
    private ArrayList<Almacen> almacenesCarrito = new ArrayList<>();
    private DatosContacto contacto;
    ProgressBar pbar;
    /**
     * Accumulated free-shipping hints, one paragraph per warehouse near the threshold. An empty
     * value means there are no hints to show.
     */
    private String mensaje="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v("ROLY.Carrito", "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrito);
        onCreateBaseActivity(savedInstanceState);
        cxt = this;

        // The cart title is written into the header only when no current screen title has been
        // set.
        if (!UtilApp.stringNoNula(tituloPantallaActual)) {
            View incabecera = findViewById(R.id.incCabecera);
            TextView cabeceraTitulo = incabecera.findViewById(R.id.cabeceraTitulo);
            if (cabeceraTitulo != null)
                cabeceraTitulo.setText(R.string.cab_carrito);
        }
        lvListaCarrito = findViewById(R.id.listaProductos);
        lvListaCarrito.setFooterDividersEnabled(true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it becomes a list footer and is not attached directly.
        vista = inflater
                .inflate(R.layout.footer_carrito, null);

        // The footer is added here, before cargarCarrito sets an adapter, so the totals scroll at
        // the end of the product list.
        lvListaCarrito.addFooterView(vista);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Users who are not identified are sent to the main screen and nothing is loaded.
        if (!UtilApp.usuarioNoIdentificado(cxt)) {
            contacto = UtilApp.recuperarDatosContactoMemoria(cxt);
            // If no contact is cached, GetContactInfo is requested; otherwise the cached contact
            // is written straight into the footer's customer-service view.
            if (contacto == null)
                new RESTLlamadaRespuesta(cxt, "GetContactInfo");
            else {
                View atencionCliente = vista.findViewById(R.id.atencionCliente);
                cargarDatosContacto(contacto, atencionCliente);
            }
            carrito_cliente = UtilApp.recuperarCarritoMemoria(cxt);
            // An empty cached cart is treated like a missing one. The server is asked again and
            // the spinner stays visible until mostrarCarrito hides it.
            if (carrito_cliente == null || carrito_cliente.carritoDetalles.size() == 0) {
                Log.v("ROLY.Carrito", "carritoNoMemorizado");
                new RESTLlamadaRespuesta(cxt, "GetShoppingCart");
                pbar = findViewById(R.id.pbLoading);
                pbar.setVisibility(View.VISIBLE);
            } else {
                Log.v("ROLY.Carrito", "carritoMemorizado");
                comprobarCarrito();
            }
        } else
            navegarPrincipal();
    }

    private void comprobarCarrito() {
        Log.v("ROLY.Carrito", "comprobarCarrito");
        carrito_cliente.rellenarDatosBasicParams(this.cxt);
        if (carrito_cliente != null && carrito_cliente.carritoDetalles.size() > 0) {
            mensaje="";
            Log.v("ROLY.Carrito", "comprobarAlmacenes");
            almacenesCarrito.clear();
            // The flags and lists are reset so that repeated calls, from onStart and again from
            // mostrarCarrito, do not accumulate old warehouses or hints.
            superaStock = false;

            for (Carrito_Detalle detalle : carrito_cliente.carritoDetalles) {
                if (detalle.superaStock())
                    superaStock=true;
                // The Almacen is built from the line's store code, name and outlet flag. Its
                // description replaces detalle.store, so the list shows that description for the
                // line.
                Almacen almacen = new Almacen(this.cxt, detalle.storeCode, detalle.store, detalle.isOutlet);
                detalle.store = almacen.description;
                boolean enc = false;
                int cont = 0;
                // Linear search by clave(). Lines sharing a key merge into one entry; for example,
                // lines worth 30 and 45 in the same warehouse give one entry with total 75.
                while (cont < almacenesCarrito.size() && !enc) {
                    if (almacen.clave().equals(almacenesCarrito.get(cont).clave()))
                        enc = true;
                    else
                        cont++;
                }
                // When the key is found its total grows. Otherwise cont becomes -1, which adds the
                // new Almacen seeded with this line's total.
                if (enc) {//en caso de encontrarlo
                    almacenesCarrito.get(cont).sumar(detalle.totalProducto());
                } else
                    cont = -1;
                if (cont == -1) {//en caso de no encontrarlo
                    almacen.total = detalle.totalProducto();
                    almacenesCarrito.add(almacen);
                }
            }
            for (int i = 0; i < almacenesCarrito.size(); i++) {
                // A hint is added only when the warehouse total lies strictly between
                // shippingCost_0 minus the margin and shippingCost_0. For example, with a
                // threshold of 100 and a margin of 20, a total of 85 adds a hint saying 15 is
                // missing, while totals of 80 or 100 add none.
                if ((carrito_cliente.shippingCost_0 - Carrito.SHIPPINGCOST_0_MARGIN < almacenesCarrito.get(i).total) && (almacenesCarrito.get(i).total < carrito_cliente.shippingCost_0))
                    mensaje += "\n\n" + getString(R.string.mensaje_shippingcost_0_1, carrito_cliente.shippingCost_0 - almacenesCarrito.get(i).total, monedaActual, almacenesCarrito.get(i).description);
                Log.v("ROLY", "Almacen: " + almacenesCarrito.get(i).description + " " + almacenesCarrito.get(i).total + " " + almacenesCarrito.get(i).clave());
            }
            // The stock warning takes precedence, so when any line exceeds stock the shipping
            // hints are not shown.
            if (superaStock)
                UtilApp.mostrarMensaje(cxt,getString(R.string.txt_superior_stock),"KO");
            else if (UtilApp.stringNoNula(mensaje))
                UtilApp.mostrarMensaje(cxt,mensaje,"INFO");
        } else
            UtilApp.mostrarMensaje(cxt, getString(R.string.txt_carrito_vacio), "nada");
        // Runs in both branches, so an empty cart still gets its footer and adapter bound.
        cargarCarrito();
    }

    public void cargarCarrito() {
        Log.v("ROLY.Carrito", "cargarCarrito");
        tvSubtotal = vista.findViewById(R.id.tvCarritoSubtotalDato);
        tvGastos = vista.findViewById(R.id.tvCarritoGastosDato);
        tvTotal = vista.findViewById(R.id.tvCarritoTotalDato);

        // When prices are hidden, the whole totals block is removed instead of showing empty
        // values.
        if (UtilApp.getMostrarPrecios(cxt)){
            TextView tvCarritoTotal = findViewById(R.id.tvCarritoTotal);
            tvCarritoTotal.setText(getString(R.string.txt_total)+" ");
            tvSubtotal.setText(UtilApp.redondearDosDecimales(cxt, carrito_cliente.grossAmount) + " " + monedaActual);
            tvGastos.setText(UtilApp.redondearDosDecimales(cxt, carrito_cliente.handlingCost) + " " + monedaActual);
            // The total shown is the gross amount plus the handling cost; for example, 120.5 and
            // 7.5 give 128.
            tvTotal.setText(UtilApp.redondearDosDecimales(cxt, carrito_cliente.grossAmount + carrito_cliente.handlingCost) + " " + monedaActual);
        }
        else {
            findViewById(R.id.totales).setVisibility(View.GONE);
        }

        // A new adapter is built on each call. It captures the current cart's line list when it is
        // constructed.
        listCarritoAdapter = new CarritoAdapter();

        lvListaCarrito.setAdapter(listCarritoAdapter);

        final View btn = findViewById(R.id.v_custom_btn);
        // Only the background changes here; the button stays clickable, and its handler repeats
        // the stock check.
        if (superaStock) btn.setBackgroundResource(R.drawable.rounded_corner_gradient_grey);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (carrito_cliente != null && carrito_cliente.carritoDetalles.size() > 0) {
                    mostrar_boton_progress(btn);
                    // With prices hidden, checkout is refused and the message tells the user which
                    // menu option turns prices on.
                    if (!UtilApp.getMostrarPrecios(cxt)) {
                        String mensaje1 = getString(R.string.dlg_mostrar_precios1_pedido);
                        String mensaje2 = getString(R.string.menu_section_see_prices);
                        String mensaje3 = getString(R.string.quantity_size_alert2);
                        UtilApp.mostrarMensaje(cxt, mensaje1 + " \"" + mensaje2 + "\" " + mensaje3, "nada");
                    } else {

                        SpannableStringBuilder textoMensaje2 = null;

                        // With more than one warehouse, a grey notice about multiple warehouses is
                        // shown, with any shipping hints appended below it in black. With a single
                        // warehouse, only the hints are used, and they may be empty.
                        if (almacenesCarrito.size() > 1){
                            if (UtilApp.stringNoNula(mensaje)){
                                textoMensaje2 = UtilApp.textoMultiformato(cxt,"",getString(R.string.txt_varios_almacenes), R.color.textColorGrey );
                                textoMensaje2.append(UtilApp.textoMultiformato(cxt,"\n",mensaje, android.R.color.black));
                            }
                            else
                                textoMensaje2 = new SpannableStringBuilder(getString(R.string.txt_varios_almacenes));
                        }
                        else
                            textoMensaje2 = new SpannableStringBuilder(mensaje);

                        // When there is a message, a dialog offers continue, which goes to
                        // navegarPago, or back, which only closes it. When there is no message,
                        // payment opens directly.
                        if (superaStock)
                            UtilApp.mostrarMensaje(cxt,getString(R.string.txt_superior_stock),"KO");
                        else if (textoMensaje2!=null && textoMensaje2.length() > 0)
                            UtilApp.mostrarMensaje(cxt,null,"INFO",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            navegarPago();
                                        }

                                    },
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }

                                    },
                                    getString(R.string.txt_Pago_continuar),
                                    getString(R.string.accessibility_go_back),
                                    null,
                                    textoMensaje2);
                        else
                            navegarPago();
                    }
                } else
                    UtilApp.mostrarMensaje(cxt, getString(R.string.txt_carrito_vacio), "nada");
            }
        });

        findViewById(R.id.btnBorrarCarrito).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After confirmation, a ClearShoppingCart request is sent.
                UtilApp.mostrarMensaje(cxt, getString(R.string.msg_eliminar_carrito), "nada", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new RESTLlamadaRespuesta(cxt, "ClearShoppingCart");
                        dialog.cancel();
                    }

                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }

                });
            }
        });

        findViewById(R.id.btnSeguirComprando).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navegarPrincipal();
            }
        });

        findViewById(R.id.btnAddFavorito).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarDialogNombre();
            }
        });
    }

    /**
     * Asks for a name for the favourite cart. The text is sent with AddFavCart exactly as typed,
     * empty or not.
     */
    private void mostrarDialogNombre() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_add_favorito_name, null);

        final EditText nombre = view.findViewById(R.id.etNombreFavorito);
        nombre.setVisibility(View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        builder.setView(view);
        builder.setPositiveButton(R.string.btn_dlg_aceptar,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new RESTLlamadaRespuesta(cxt,"AddFavCart", nombre.getText().toString());
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.btn_dlg_cancelar,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        // Button text sizes can only be changed after show(), because the buttons do not exist
        // before the dialog is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(17);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(17);
    }

    /**
     * Clears the stored favourite items, reloads the item counts, then confirms the save and
     * offers a shortcut to the favourite orders screen.
     */
    public void mostrarDialogConfirmacion() {
        UtilApp.borrarItemsFavoritos(cxt);
        cargarItems();

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_add_favorito_name, null);
        TextView tvTexto = view.findViewById(R.id.ilTexto);
        tvTexto.setText(getString(R.string.add_favorito_mensaje));

        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        builder.setView(view);
        builder.setPositiveButton(R.string.btn_dlg_aceptar,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.add_favorito_mensaje_ver_favoritos,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        navegarPedidosFavoritos();
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(17);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(17);
    }

    public void leerDatosContacto(DatosContacto pcontacto) {
        // A null result keeps the previous contact. A non-null one gets its schedule text built
        // and is cached before the footer is refilled.
        if (pcontacto != null) {
            contacto = pcontacto;
            contacto.horario = contacto.montarHorario(this.cxt);
            //Guardamos el contacto
            UtilApp.guardarDatosContactoMemoria(this.cxt, this.contacto);
        }
        recuperarDatosContacto(vista);
    }

    ////////////////////////////////Carrito//////////////////////////////////

    public void mostrarCarrito(Carrito pCarrito) {
        // Hides the spinner that onStart shows while GetShoppingCart is pending.
        if (pbar != null) pbar.setVisibility(View.GONE);
        carrito_cliente = pCarrito;

        // A cart without a code is treated as a failed response and reported as a GetShoppingCart
        // error.
        if (carrito_cliente.code != null) {
            comprobarCarrito();
            // The cache is cleared and rewritten only with a non-empty cart, so an empty cart is
            // fetched again on the next onStart.
            UtilApp.borrarCarritoMemoria(cxt);
            if (carrito_cliente != null && carrito_cliente.carritoDetalles.size() > 0)
                UtilApp.guardarCarritoMemoria(cxt, carrito_cliente);
        } else
            UtilApp.mostrarMensajeErrorWS(cxt, "GetShoppingCart", "", 0);
    }

    /**
     * Clears the cart item count and the cached cart, then shows a message that navigates to the
     * main screen.
     */
    public void carritoBorrado() {
        UtilApp.borrarItemsCarrito(cxt);
        UtilApp.borrarCarritoMemoria(cxt);
        mostrarMensaje(getString(R.string.txt_carrito_borrado), NAVEGAR_PRINCIPAL, "OK");
    }

    public void elementoCarritoBorrado(int position) {
        // position is the group index of the cart line.
        if (carrito_cliente != null && carrito_cliente.carritoDetalles.size() > 0) {
            Carrito_Detalle carrito_detalle = carrito_cliente.carritoDetalles.get(position);
            // Each call removes one size from the line. While more than one size remains, only the
            // first entry is removed and the list is not refreshed; the whole line is removed when
            // its last size goes.
            if (carrito_detalle.productos.size()>1){
                carrito_detalle.productos.remove(0);
            }
            else{
                carrito_cliente.carritoDetalles.remove(position);
                // After the line is removed, the list and item counts are refreshed and the caches
                // are cleared. Accepting the message reloads the screen, which then fetches the
                // cart again because the cache is empty.
                listCarritoAdapter.notifyDataSetChanged();
                cargarItems();
                UtilApp.borrarItemsCarrito(cxt);
                UtilApp.borrarCarritoMemoria(cxt);
                UtilApp.mostrarMensaje(cxt, getString(R.string.txt_item_carrito_borrado, carrito_detalle.modelCode + " " + carrito_detalle.colorName + " " + carrito_detalle.colorCode),"OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                navegarRecargar();
                            }
                        });
            }


        }
    }

    class CarritoAdapter extends BaseExpandableListAdapter {
        /**
         * Aliases the cart's line list as it was when the adapter was built. Child lookups read
         * this list, while getGroupCount reads carrito_cliente.
         */
        public ArrayList<Carrito_Detalle> carritoDetalles = carrito_cliente.carritoDetalles;
        /**
         * Overwritten with the current group's sizes on every getChildView call.
         */
        public ArrayList<Carrito_Detalle_Producto> tallas;
        public LayoutInflater mInflater;

        public CarritoAdapter() {
            super();
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Objeto para guardar referencias de los TextView del layout
        class ViewHolderGroup {
            TextView tNombreModelo;
            TextView tCodigoModelo;
            TextView tAlmacen;
            TextView tTotalModelo;
            TextView tBorrar;
            TextView tModificar;
            ImageView ivIcon;
            ImageView ivOutlet;
            int pos;
            ImageView ivModificar;
            ImageView ivBorrar;
            ImageView ivBrand;
            ProgressBar pBar;
            View separador;
            RelativeLayout rlitemlist_global;
            RelativeLayout rlModelo;
        }

        class ViewHolderChild {
            TextView tTalla;
            TextView tCantidad;
            TextView tTotal;
            int pos;
            ProgressBar pBar;
        }

        /**
         * Children and groups are read from carritoDetalles directly. getChild and getGroup return null,
         * and every id is 0, which fits hasStableIds returning false.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            ViewHolderChild holder;

            tallas = carritoDetalles.get(groupPosition).productos;
            Carrito_Detalle_Producto tallitas = tallas.get(childPosition);

            // Recycled rows reuse the holder stored in the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new ViewHolderChild();
                convertView = mInflater.inflate(R.layout.itemlist_carrito_tallas, null);
                holder.tTalla = convertView.findViewById(R.id.tvCarritoTalla);
                holder.tCantidad = convertView.findViewById(R.id.tvCarritoCantidad);
                holder.tTotal = convertView.findViewById(R.id.tvCarritoTotalTalla);
                holder.pBar = convertView.findViewById(R.id.pbLoading);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderChild) convertView.getTag();
            }

            holder.pos = childPosition;

            holder.tTalla.setText(tallitas.size);
            holder.tCantidad.setText(getResources().getString(R.string.txt_cantidad) + " " + tallitas.quantity);
            // With prices hidden, the size total is hidden instead of being filled.
            if (UtilApp.getMostrarPrecios(cxt))
                holder.tTotal.setText(UtilApp.redondearDosDecimales(cxt, tallitas.total) + " " + monedaActual);
            else
                holder.tTotal.setVisibility(View.GONE);

            // The per-size stock flag picks red for sizes that exceed stock and black for the
            // rest.
            if (tallitas.superaStock)
                superaStock(holder, cxt.getColor(android.R.color.holo_red_light),tallitas.quantity);
            else
                superaStock(holder, cxt.getColor(android.R.color.black),tallitas.quantity);
            return convertView;
        }

        // Colorea la talla en rojo si supera el stock; si no, cantidad en gris con el valor resaltado
        private void superaStock(ViewHolderChild holder, int color, int cantidad) {
            // The colour decides the mode. Black gives a grey quantity label with the number
            // highlighted in black; any other colour paints the whole quantity text.
            if (color == cxt.getColor(android.R.color.black)){
                holder.tCantidad.setTextColor(cxt.getColor(R.color.textColorGrey));
                holder.tCantidad.setText(UtilApp.textoMultiformato(cxt,getString(R.string.txt_cantidad),""+cantidad, android.R.color.black ));
            }
            else
                holder.tCantidad.setTextColor(color);
            holder.tTalla.setTextColor(color);
            holder.tTotal.setTextColor(color);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return carritoDetalles.get(groupPosition).productos.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // Counts lines from carrito_cliente and returns 0 when there is no cart.
            if (carrito_cliente != null)
                return carrito_cliente.carritoDetalles.size();
            else return 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Objeto usado para almacenar referencias externas
            // (Evitar llamadas a FindViewByID)
            ViewHolderGroup holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.itemlist_carrito, null);
                holder = new ViewHolderGroup();
                holder.ivIcon = convertView.findViewById(R.id.ivIcon);
                holder.ivOutlet = convertView.findViewById(R.id.ivOutlet);
                holder.tNombreModelo = convertView.findViewById(R.id.tvCarritoNombreModelo);
                holder.tCodigoModelo = convertView.findViewById(R.id.tvCarritoCodigoModelo);
                holder.tAlmacen = convertView.findViewById(R.id.tvCarritoAlmacen);
                holder.tTotalModelo = convertView.findViewById(R.id.tvCarritoTotalModelo);

                holder.ivBorrar = convertView.findViewById(R.id.ivBorrar);

                holder.tBorrar = convertView.findViewById(R.id.txBorrar);
                holder.tModificar = convertView.findViewById(R.id.txModificar);

                holder.pBar = convertView.findViewById(R.id.pbLoading);
                holder.separador = convertView.findViewById(R.id.separador);
                holder.rlitemlist_global = convertView.findViewById(R.id.itemlist_carrito_global);
                holder.ivBrand = convertView.findViewById(R.id.ivBrand);
                holder.rlModelo = convertView.findViewById(R.id.imagenModelo);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolderGroup) convertView.getTag();
            }

            if (carrito_cliente != null && carrito_cliente.carritoDetalles.size() > 0) {
                dto = carrito_cliente.carritoDetalles.get(groupPosition);

                // Each group is expanded as it is drawn, so the sizes are always visible and the
                // user cannot leave them collapsed.
                lvListaCarrito.expandGroup(groupPosition);

                holder.pos = groupPosition;

                // The separator is hidden above the first group only.
                if (holder.pos == 0)
                    holder.separador.setVisibility(View.GONE);
                else
                    holder.separador.setVisibility(View.VISIBLE);
                CustomGlide.mostrarImagen(getApplicationContext(), dto.imageUrl, holder.ivIcon, holder.pBar);
                // An isOutlet value of 1 shows the outlet badge; any other value hides it.
                if (dto.isOutlet == 1)
                    holder.ivOutlet.setVisibility(View.VISIBLE);
                else
                    holder.ivOutlet.setVisibility(View.GONE);
                // Tapping the model image opens the model detail with a transition, passing the
                // outlet flag and colour code.
                holder.rlModelo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        dto = carrito_cliente.carritoDetalles.get(groupPosition);
                        navegarDetalleModeloTransicion(dto.modelCode, dto.isOutlet == 1, dto.colorCode);
                    }
                });
                LinearLayout lModificar = convertView.findViewById(R.id.lModificar);
                // When mismoBrand is false, the brand row and logo are shown. When it is true,
                // they are hidden and the modify link is shown.
                if (!dto.mismoBrand()) {
                    holder.rlitemlist_global.setVisibility(View.VISIBLE);
                    holder.ivBrand.setVisibility(View.VISIBLE);
                } else {
                    holder.rlitemlist_global.setVisibility(View.GONE);
                    holder.ivBrand.setVisibility(View.GONE);
                    lModificar.setVisibility(View.VISIBLE);
                }

                lModificar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Sets the shared dto, which mostrarEmergenteAddToCartBehaviour reads to
                        // fill the popup.
                        dto = carrito_cliente.carritoDetalles.get(groupPosition);
                        mostrarEmergenteAddToCartBehaviour();
                    }
                });
                holder.tNombreModelo.setText(dto.modelName);
                holder.tCodigoModelo.setText(dto.modelCode + ", " + dto.colorName + " " + dto.colorCode);
                holder.tAlmacen.setText(dto.store);
                if (UtilApp.getMostrarPrecios(cxt))
                    holder.tTotalModelo.setText(UtilApp.redondearDosDecimales(cxt, dto.totalProducto()) + " " + monedaActual);
                else
                    holder.tTotalModelo.setVisibility(View.GONE);

                View lBorrar = convertView.findViewById(R.id.lBorrar);
                lBorrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        dto = carrito_cliente.carritoDetalles.get(groupPosition);
                        // The confirmation names the line by model code, colour name and colour
                        // code.
                        UtilApp.mostrarMensaje(cxt, String.format(getResources().getString(R.string.msg_eliminar_linea), dto.modelCode + " " + dto.colorName + " " + dto.colorCode), "nada", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                borrarProducto(carrito_cliente.carritoDetalles.get(groupPosition),groupPosition,false);
                                dialog.cancel();
                            }

                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }

                        });
                    }

                    // Sends one DelShoppingCartProduct request per size, each with the size's line
                    // and the group index. The final argument is not read.
                    private void borrarProducto(Carrito_Detalle dto, int groupPosition, boolean todasLStallas) {
                        for (Carrito_Detalle_Producto detalle_producto : dto.productos) {
                            new RESTLlamadaRespuesta(cxt, "DelShoppingCartProduct", detalle_producto.line,groupPosition);
                        }
                    }
                });


                // The line-level stock check picks red or black for the group texts.
                if (dto.superaStock())
                    superaStock(holder,cxt.getColor(android.R.color.holo_red_light));
                else
                    superaStock(holder,cxt.getColor(android.R.color.black));

        }
        return convertView;
    }

    // Si la línea no supera el stock, los textos secundarios van en gris
    private void superaStock(ViewHolderGroup holder, int color) {
        // The model name always takes the given colour. Only with black are the secondary texts
        // set to grey; with red, only the name changes.
        holder.tNombreModelo.setTextColor(color);
        if (color==cxt.getColor(android.R.color.black)){
            color = cxt.getColor(R.color.textColorGrey);
            holder.tAlmacen.setTextColor(color);
            holder.tCodigoModelo.setTextColor(color);
            holder.tTotalModelo.setTextColor(color);
            holder.tModificar.setTextColor(color);
            holder.tBorrar.setTextColor(color);
        }
    }

    /**
     * Every id is 0, so ids cannot be stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}

    ////////////////////////////////Pago//////////////////////////////////

    private void generarResumen() {
        // Each line's summary and total are stored on the line before the cart is put into the
        // bundle.
        for (Carrito_Detalle detalle : carrito_cliente.carritoDetalles) {
            detalle.resumen = detalle.resumen();
            detalle.totalProducto = detalle.totalProducto();
        }
    }

    private void navegarPago() {
        generarResumen();
        // The base transfer bundle gets the cart and its line list, and Pago1Activity is opened
        // with it.
        Bundle datos = super.generarDatosBundleActivityTraspaso();
        datos.putParcelable("c_carrito", carrito_cliente);
        datos.putParcelableArrayList("c_carrito_detalle", carrito_cliente.carritoDetalles);
        navegarNuevaPantalla(generarDatosBundle(Pago1Activity.class, datos));
    }

    private void mostrarEmergenteAddToCartBehaviour() {
        // Copies the line's model, colour and image into the base fields that the add-to-cart
        // popup reads.
        modeloActual = dto.modelCode;
        modeloActualName = dto.modelName;
        colorActual = dto.colorCode;
        nombreColorActual = dto.colorName;
        imageUrlActual = dto.imageUrl;

        View vistaModificar = mostrarEmergenteAntiguo(R.layout.dialog_addcarrito_stub, R.string.txt_popup_addtocart_title);

        // The behaviour gets the popup view, this line's sizes and its store code.
        addCarritoBehaviour = new AddCarritoBehaviour(this, vistaModificar, dto.productos, dto.storeCode);


    }

}
