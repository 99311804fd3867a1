/*
 * Shows the add-to-cart or edit-cart popup for one model and colour: per-store size rows with
 * stock, price tiers and quantity pickers, plus the save flow. The constructor fills the static
 * parts of the popup and, for identified users, starts a stock request. The received store list is
 * passed to leerDatosRest, which fills almacenes and calls cargarAlmacenes; that method selects a
 * store and shows its rows through ProductoAdapter. The field addCarritos holds the rows of the
 * selected store. ProductoAdapter, guardarCarrito and the save button all read it. guardarCarrito
 * sends only quantity changes, and carritoAnyadido is the follow-up once the cart has been saved.
 */
package eu.telnolio.mcommerce.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.dto.AddCarrito;
import eu.telnolio.mcommerce.data.dto.Almacen;
import eu.telnolio.mcommerce.data.dto.Carrito_Detalle_Producto;
import eu.telnolio.mcommerce.data.dto.EnviarAddCarritoREST;
import eu.telnolio.mcommerce.retrofit.RESTLlamadaRespuesta;
import eu.telnolio.mcommerce.util.CustomGlide;
import eu.telnolio.mcommerce.util.UtilApp;

import java.util.ArrayList;
import java.util.List;

public class AddCarritoBehaviour {

    public static String STOCK_0 = "(0)"; // se añade a la descripción de los almacenes sin stock
    /**
     * Size rows of the selected store. cargarProductos swaps this list when the store changes, and
     * getCount, getView, the save button and guardarCarrito all read the current list.
     */
    private ArrayList<AddCarrito> addCarritos;

    private String modeloActual;
    private String coleccionActual;
    /**
     * Code of the selected store. It may start null, and recuperarAlmacen sets it to the first
     * store in that case. seleccionarAlmacen changes it, and guardarCarrito sends it as the store
     * of every line.
     */
    private String almacenActual;
    private String colorActual;
    /**
     * Set from the activity inside cargarPantalla. The constructor runs cargarPantalla before the
     * stock request, so the request already carries the right flag.
     */
    private boolean isOutlet = false;

    /**
     * Cart lines being edited, or null when adding. A non-null value switches the popup into edit
     * mode and supplies the starting quantities in leerDatosRest.
     */
    public ArrayList<Carrito_Detalle_Producto> productos = new ArrayList<>();

    private ProductoAdapter productoAdapter;
    private AlmacenAdapter almacenAdapter;

    /**
     * True in edit mode. In that mode the title and button text change, the store can't be changed
     * and the starting quantities come from productos.
     */
    private boolean isActualizarCarrito;

    private ListView lAddCarrito, spinAlmacen;
    private BaseActivity activity;
    private View contenedor;
    /**
     * Stores built by leerDatosRest. It stays null until that runs, and cargarAlmacenes does
     * nothing while it is null or empty.
     */
    private ArrayList<Almacen> almacenes;

    private String st_custom_btn_add_carrito;
    private TextView tv_custom_btn_add_carrito;

    private RelativeLayout rlLoading;
    /**
     * Assigned in cargarAlmacenes. That method is also the only place the store selector's click
     * listener is attached, so the selector can rely on it.
     */
    private TextView tvAlmacen;

    private View v_custom_btn;
    private Context cxt;

    /**
     * parámetros:
     * activity - actividad que llama
     * contenedor - vista que contiene el emergente
     * productos - productos del carrito a modificar, null si se está añadiendo
     * almacenActual - almacén seleccionado, null para usar el primero
     */
    public AddCarritoBehaviour(BaseActivity activity, View contenedor, ArrayList<Carrito_Detalle_Producto> productos, String almacenActual) {
        this.activity = activity;
        this.contenedor = contenedor;
        this.modeloActual = activity.modeloActual;
        this.coleccionActual = activity.coleccionActual;
        this.almacenActual = almacenActual;
        this.colorActual = activity.colorActual;
        this.productos = productos;
        this.cxt = activity;

        // The screen is prepared before the request goes out, so the spinner is visible and
        // isOutlet is known when the request is built.
        cargarPantalla();

        if (!UtilApp.usuarioNoIdentificado(this.cxt)) {
            // Unidentified users get no stock request. Only cargarAlmacenes hides the spinner, so
            // for them it stays visible.
            new RESTLlamadaRespuesta(this.cxt, "GetProductStock", modeloActual, isOutlet, colorActual);
        }
    }

    private void cargarPantalla() {

        rlLoading = contenedor.findViewById(R.id.rlLoading);
        // Stays visible until cargarAlmacenes has stores to show.
        rlLoading.setVisibility(View.VISIBLE);

        ImageView ivOutlet = contenedor.findViewById(R.id.ivOutlet);
        if (activity.outletActual != null && activity.outletActual) {
            isOutlet = true;
            ivOutlet.setVisibility(View.VISIBLE);
        } else {
            ivOutlet.setVisibility(View.GONE);
        }


        // Edit mode is decided only by whether cart lines were passed in.
        if (productos != null)
            isActualizarCarrito = true;

        TextView tituloEmergente = contenedor.findViewById(R.id.tituloEmergente);
        if (tituloEmergente != null) {
            if (!isActualizarCarrito)
                tituloEmergente.setText(R.string.txt_popup_addtocart_title);
            else
                tituloEmergente.setText(R.string.cab_modificar_carrito);
        }

        ImageView ivIcon = contenedor.findViewById(R.id.ivIcon);
        ProgressBar pbLoading = contenedor.findViewById(R.id.pbLoading);
        // The image and its own progress bar come from the activity's current image URL.
        CustomGlide.mostrarImagen(activity.getApplicationContext(), activity.imageUrlActual, ivIcon, pbLoading);

        TextView tvNombre = contenedor.findViewById(R.id.tvCarritoNombreModelo);
        tvNombre.setText(activity.modeloActualName);
        TextView tvCodigo = contenedor.findViewById(R.id.tvCarritoCodigoModelo);
        tvCodigo.setText(modeloActual + ", " + activity.nombreColorActual + " " + colorActual);

        // With prices hidden, the header columns go here and the matching row cells are hidden
        // again in getView.
        if (!UtilApp.getMostrarPrecios(cxt)) {
            contenedor.findViewById(R.id.tvPrecio).setVisibility(View.GONE);
            contenedor.findViewById(R.id.tvTotal).setVisibility(View.GONE);
        }

        lAddCarrito = contenedor.findViewById(R.id.lAddCarrito);
        // si no pones un footer la animacion de bottom sheet se peta porque no detecta el footer
        lAddCarrito.addFooterView(new View(cxt), null, true);


        productoAdapter = new ProductoAdapter();
        productoAdapter.notifyDataSetChanged();

        v_custom_btn = contenedor.findViewById(R.id.v_custom_btn);
        tv_custom_btn_add_carrito = v_custom_btn.findViewById(R.id.tv_custom_btn);

        if (isActualizarCarrito) {
            tv_custom_btn_add_carrito.setText(R.string.btn_modificar_carrito);
        }

        // The button is wired before any data arrives. Its handler reads addCarritos, which
        // cargarProductos fills later.
        v_custom_btn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                // Any row flagged as over stock by calcularTotal blocks the save and shows a
                // message instead.
                for (AddCarrito item : addCarritos) {
                    if (item.superaStock) {

                        UtilApp.mostrarMensaje(cxt, activity.getString(R.string.txt_superior_stock), "KO");
                        return;
                    }
                }

                guardarCarrito();
            }
        });
    }

    /**
     * método usado por la actividad destino cuando ha recuperado el array con los datos del REST
     */
    public void cargarAlmacenes() {
        // Runs only when leerDatosRest produced at least one store.
        if (almacenes != null && almacenes.size() > 0) {

            RelativeLayout rlAlmacen = contenedor.findViewById(R.id.rlAlmacen);
            ImageView txtAlmacen = contenedor.findViewById(R.id.txtAlmacen);

            // In edit mode the selector arrow is hidden and no click listener is attached, so the
            // store stays fixed to the one the cart lines belong to.
            if (isActualizarCarrito) {
                txtAlmacen.setVisibility(View.INVISIBLE);
            } else {
                rlAlmacen.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        seleccionarAlmacen();
                    }
                });
            }

            // recuperarAlmacen fills almacenActual when it was null. It has to run before the
            // no-stock message, which formats almacenActual into its text.
            Almacen almacen = recuperarAlmacen();
            cargarProductos(almacen);

            // The popup still opens for a store with no stock. Its rows show in grey and a message
            // explains why.
            if (!almacen.hayStock) {
                UtilApp.mostrarMensaje(cxt, activity.getString(R.string.txt_Add_no_stock_store, almacenActual), "nada");
            }

            tvAlmacen = contenedor.findViewById(R.id.txtAlmacenEtiqueta);
            // The label uses the store description, which leerDatosRest already suffixed with the
            // no-stock marker where needed.
            tvAlmacen.setText(almacen.montarDescripcionAlmacen(cxt, almacen.description));

            rlLoading.setVisibility(View.GONE);
        }
    }


    /*
     *Leemos el almacén que tenemos que cargar
     */
    private Almacen recuperarAlmacen() {
        // Looks up the requested store by code. If no store has that code, it falls through to the
        // first store and almacenActual keeps the code it was given.
        if (almacenActual != null) {

            // Hay que buscar el almacén con el codigo almacenActual
            for (Almacen item : almacenes) {
                if (almacenActual.equals(item.code)) {
                    return item;
                }
            }

        } else {
            // ponemos como almacen inicial el primero de la lista
            almacenActual = almacenes.get(0).code;
        }
        // For example, with almacenActual null and stores [A, B], almacenActual becomes A's code
        // and A is returned.
        return almacenes.get(0);
    }

    private void seleccionarAlmacen() {

        // A fresh dialog and adapter are built on each tap. The adapter reads almacenes directly,
        // so it always lists the current stores.
        View dialogoCustom = activity.getLayoutInflater().inflate(R.layout.dialog_addcarrito_almacen, null);

        spinAlmacen = dialogoCustom.findViewById(R.id.spinAlmacen);
        almacenAdapter = new AlmacenAdapter();
        spinAlmacen.setAdapter(almacenAdapter);

        AlertDialog.Builder dialog = new AlertDialog.Builder(cxt);
        dialog.setView(dialogoCustom);

        final AlertDialog emergente = dialog.create();

        emergente.show();

        spinAlmacen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //PRESIONAR SOBRE EL ITEM
                Almacen almacen = almacenes.get(position);

                // Solo cambiamos si es otro almacén y tiene stock o no es outlet
                if (!almacenActual.equals(almacen.code)) {

                    // Another store is accepted if it has stock or its isOutlet is 0. So a store
                    // without stock can only be picked when its isOutlet is 0, and otherwise the
                    // tap just closes the dialog.
                    if (almacen.hayStock || almacen.isOutlet == 0) {

                        // cargamos los datos del almacén seleccionado
                        tvAlmacen.setText(almacen.montarDescripcionAlmacen(cxt, almacen.description));
                        // The rows are reloaded before almacenActual changes. cargarProductos
                        // doesn't read almacenActual, so the order doesn't change the result.
                        cargarProductos(almacen);
                        almacenActual = almacen.code;
                    }
                }
                // Closes in every case, including ignored picks.
                emergente.dismiss();
            }
        });
    }

    /*
    * dado un almacén muestra sus productos
     */
    public void cargarProductos(Almacen almacen) {
        // The field is replaced even when the new list is null or empty. In that case the adapter
        // isn't notified and keeps showing its old rows until it redraws.
        addCarritos = almacen.addCarritoList;

        if (addCarritos != null && addCarritos.size() > 0) {

            // The adapter is attached only once. Later store changes just notify it, because
            // getCount and getView read the addCarritos field, which now points to the new list.
            if (lAddCarrito.getAdapter() == null) {
                lAddCarrito.setAdapter(productoAdapter);
            } else {
                productoAdapter.notifyDataSetChanged();
            }
        }
    }

    /*
    * Leer la respuesta de restmanager al leer el REST de productos
     */
    public void leerDatosRest(List<Object> listaObjetos) {
        // The outlet flag becomes 1 or 0 for the Almacen constructor.
        int isOutlet = this.isOutlet ? 1 : 0;

        almacenes = new ArrayList<>();
        for (Object object : listaObjetos) {

            // Every element is cast to Almacen, so a list holding any other type fails here with a
            // ClassCastException.
            Almacen almacen = (Almacen) object;
            // Reset first, so only rows actually found with stock below can set it.
            almacen.hayStock = false;  // por defecto para luego saber si tiene stock o no


            for (AddCarrito item : almacen.addCarritoList) {
                // al modificar el carrito recuperamos las cantidades ya pedidas
                if (isActualizarCarrito) {

                    // Cart lines are matched to rows by product code. A match copies the cart line
                    // number and sets both new and previous quantity to the cart quantity, so its
                    // difference starts at zero. For example, a cart quantity of 3 later changed
                    // to 5 is sent as +2.
                    for (Carrito_Detalle_Producto producto : productos) {
                        if (item.codigo.equals(producto.productCode)) {
                            item.linea = producto.line; // recuperamos la linea que tenia ese producto
                            item.cantidad_nueva = producto.quantity;
                            item.cantidad_anterior = producto.quantity;
                            item.modificado = true;
                        }
                    }
                }
                // The model is set before inicializarAddCarrito, so that call sees it.
                item.modelo = modeloActual;
                item.inicializarAddCarrito(cxt);

                // One row with positive stock is enough to mark the whole store as having stock.
                if (item.stock > 0) {
                    almacen.hayStock = true;
                }
            }

            if (!almacen.hayStock) {
                // A store with no stock gets " (0)" added to its description. Both the store label
                // and the store list show that text.
                almacen.description = almacen.description + " " + STOCK_0;
            }

            // The received object isn't stored directly. It is wrapped into a new Almacen together
            // with the outlet flag.
            almacenes.add(new Almacen(cxt, almacen, isOutlet));
        }

        // Showing the stores is chained directly after parsing.
        cargarAlmacenes();
    }

    private void guardarCarrito() {

        ArrayList<EnviarAddCarritoREST> listaEnviar = new ArrayList<>();

        // indicador de outlet que se envía con cada línea
        int isOutlet = this.isOutlet ? 1 : 0;


        // Only the rows of the selected store are sent. Quantities changed in another store before
        // switching are dropped, because addCarritos was replaced.
        for (AddCarrito item : addCarritos) { // en este caso solo me quedo con las que se han modificado
            // calculo la diferencia
            item.cantidad_diferencia = item.cantidad_nueva - item.cantidad_anterior;
            // si es diferente 0 actualizo el carrito
            if (item.cantidad_diferencia != 0) {
                EnviarAddCarritoREST enviar = new EnviarAddCarritoREST();
                enviar.storecode = almacenActual;
                enviar.itemcode = item.codigo;
                enviar.isOutlet = isOutlet;
                enviar.quantity = item.cantidad_diferencia;

                // The unit price sent is the tier price that calcularTotal stored, rounded by
                // UtilApp. It is not the base price.
                enviar.price = UtilApp.redondearDosDecimales(cxt, item.precio_cantidad);
                Log.v("ROLY.REST", "METODO_ADD_CARRITO " + enviar.storecode + ", " + enviar.itemcode + ", " + enviar.quantity + ", " + enviar.isOutlet + ", " + enviar.price);

                listaEnviar.add(enviar);
            }
        }

        // The progress state goes on the button only when there is something to send. With no
        // changes, the user sees a message and nothing is sent.
        if (listaEnviar.size() > 0) {
            activity.mostrar_boton_progress(v_custom_btn);
            new RESTLlamadaRespuesta(cxt, "AddShoppingCart", listaEnviar);
        } else {
            // no se ha modificado ningún producto, se avisa al usuario
            UtilApp.mostrarMensaje(cxt, activity.getString(R.string.txt_Add_no_producto), "KO");
        }
    }


    public void carritoAnyadido() {

        // para analytics
        Bundle bundle = new Bundle();
        // The analytics event carries the model code in the "currency" key and a value of 0.
        bundle.putString("currency", modeloActual);
        bundle.putDouble("value", 0); // se envía el modelo en currency y valor 0
        activity.mFirebaseAnalytics.logEvent("add_to_cart", bundle);
        // FIN analytics


        // si se ha guardado el carrito borramos el carrito actual que hemos cargado si lo había
        UtilApp.borrarItemsCarrito(activity.getApplicationContext());
        // Both the stored cart items and the in-memory cart are cleared after a successful save.
        UtilApp.borrarCarritoMemoria(cxt);

        // Skips the confirmation when the activity is closing, so no dialog is shown on a
        // finishing screen.
        if (!activity.isFinishing()) {
            if (isActualizarCarrito) {

                // In edit mode there is a single confirmation, which reloads the activity and
                // closes the popup.
                UtilApp.mostrarMensaje(cxt, activity.getString(R.string.txt_Add_modificar), "OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                        activity.navegarRecargar();
                        esconderEmergenteAddTocart();

                    }
                });

            } else {
                // In add mode there are two buttons. The first goes to the cart and the second
                // keeps the user shopping. Both close the popup.
                UtilApp.mostrarMensaje(cxt, activity.getString(R.string.txt_Add_add), "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                                activity.navegarCarrito();
                                esconderEmergenteAddTocart();

                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                                esconderEmergenteAddTocart();

                            }
                        },
                        activity.getString(R.string.menu_section_cart), activity.getString(R.string.txt_seguir_comprando));
            }
        }
    }

    private void esconderEmergenteAddTocart() {

        // The model detail screen has its own way to hide the popup, and every other activity uses
        // the base one.
        if (activity instanceof ModeloDetalleActivity) {
            ((ModeloDetalleActivity) activity).esconderEmergenteAddTocart();
        } else {
            activity.esconderEmergente();
        }
    }

    /**
     * Size rows of the selected store. It reads the outer addCarritos field on every call, so
     * replacing that list and notifying is enough to refresh it.
     */
    class ProductoAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Step size of the picker that was opened last. mostrarPicker sets it on each opening, and
         * the accept handler reads it.
         */
        int factorMultiplicador = 1;

        @Override
        public int getCount() {
            // Adds no null check of its own. The adapter is attached only after cargarProductos
            // has set a non-empty list.
            return addCarritos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public ProductoAdapter() {
            this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            // Only the holder object comes from a recycled row. A new row view is inflated on
            // every call, and the holder's fields are pointed at that new row's views.
            if (convertView == null) {
                holder = new ViewHolder();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            View view;
            view = mInflater.inflate(R.layout.itemlist_add_carrito, null);

            holder.tCantidad = view.findViewById(R.id.tvCarritoCantidad);
            holder.tTalla = view.findViewById(R.id.tvCarritoTalla);
            holder.tPrecio = view.findViewById(R.id.tvCarritoPrecioUnidad);
            holder.tTotal = view.findViewById(R.id.tvCarritoTotalTalla);
            holder.tStock = view.findViewById(R.id.tvCarritoStock);


            view.setTag(holder);

            holder.pos = position;

            final AddCarrito dto = addCarritos.get(position);

            // A row with a quantity goes through calcularTotal, which also picks the price tier
            // and the over-stock flag. A row with zero quantity shows the base price and a zero
            // total.
            if (dto.cantidad_nueva != 0) {
                // no está a cero recuperamos los valores actuales
                calcularTotal(dto, holder, dto.cantidad_nueva);
            } else {
                // sin cantidad: precio unitario y total a cero
                holder.tPrecio.setText(UtilApp.redondearDosDecimales(cxt, dto.precio) + " " + activity.monedaActual);
                holder.tTotal.setText("0 " + activity.monedaActual);
            }

            if (!UtilApp.getMostrarPrecios(cxt)) {
                holder.tPrecio.setVisibility(View.GONE);
                holder.tTotal.setVisibility(View.GONE);
            }

            holder.tTalla.setText(dto.talla);
            // Long size labels, five or more characters, use a smaller text size.
            if (dto.talla.length() >= 5)
            {
                holder.tTalla.setTextSize(13);
            }

            holder.tStock.setText("" + dto.stock);

            // al pulsar la cantidad se abre el selector, salvo en almacenes de solo stock
            holder.tCantidad.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Finds the selected store by code. Stores with onlystock equal to 1 show an
                    // information message and never open the picker. Any other store, or no match
                    // at all, opens the picker.
                    for (Almacen item : almacenes) {
                        if (item.code.equals(almacenActual)) {

                            if (item.onlystock == 1) {

                                String texto = cxt.getString(R.string.onlystock_message_1);
                                SpannableString monocromeTexto = new SpannableString(texto);
                                monocromeTexto.setSpan(new RelativeSizeSpan(1.1f), 0, texto.length() - 1, 0);
                                monocromeTexto.setSpan(new ForegroundColorSpan(cxt.getColor(R.color.textColorBlack)), 0, texto.length() - 1, 0);

                                SpannableStringBuilder builder = new SpannableStringBuilder(monocromeTexto);
                                builder.append("\n");
                                builder.append("\n");
                                builder.append(UtilApp.textoMultiformato(cxt, "", cxt.getString(R.string.onlystock_message_2), R.color.textColorGrey));

                                UtilApp.mostrarMensaje(cxt, "",
                                        "INFO",
                                        null,
                                        null,
                                        null,
                                        null,
                                        "",
                                        builder,
                                        null,
                                        null);

                                return;
                            }

                            break;
                        }
                    }
                    mostrarPicker(dto, holder);
                }
            });


            // actualizo el estilo la talla del stock si es mayor que el stock actual
            if (dto.superaStock) {
                superaStock(holder, cxt.getColor(android.R.color.holo_red_light));
            } else {
                if (dto.stock == 0) {
                    nostock(holder);
                } else {
                    superaStock(holder, cxt.getColor(android.R.color.black));
                }
            }

            view.findViewById(R.id.rlIvInformacion).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mostrarInformacion(dto);
                }
            });

            return view;
        }

        // cuando no hay stock
        private void nostock(ViewHolder holder) {
            holder.tCantidad.setTextColor(cxt.getColor(R.color.textColorGrey));
            holder.tTalla.setBackgroundResource(R.drawable.rounded_corner_grey);
            holder.tPrecio.setTextColor(cxt.getColor(R.color.textColorGrey));
            holder.tTotal.setTextColor(cxt.getColor(R.color.textColorGrey));
            holder.tStock.setTextColor(cxt.getColor(R.color.textColorGrey));
        }

        // colorea la fila: negro si hay stock, otro color si se supera el stock
        private void superaStock(ViewHolder holder, int color) {
            holder.tCantidad.setTextColor(color);
            // The size background is chosen by comparing the color with black, so any other color
            // gets the red background.
            if (color == cxt.getColor(android.R.color.black)) {
                holder.tTalla.setBackgroundResource(R.drawable.rounded_corner_gradient_black);
            } else {
                holder.tTalla.setBackgroundResource(R.drawable.rounded_corner_gradient_red);
            }
            holder.tPrecio.setTextColor(color);
            holder.tTotal.setTextColor(color);
            holder.tStock.setTextColor(color);
        }

        private void mostrarPicker(final AddCarrito dto, final ViewHolder holder) {

            View dialogoCustom = activity.getLayoutInflater().inflate(R.layout.dialog_addcarrito_cantidad, null);

            final NumberPicker pCantidad = dialogoCustom.findViewById(R.id.pickerCantidad);
            // Without a multiple, the picker index is the quantity itself, from 0 to stock. With a
            // multiple, the index selects one of the labels built by calcularTramosPicker.
            pCantidad.setMinValue(0);

            if (dto.multiplo > 1) {
                factorMultiplicador = dto.multiplo;
                String[] items = calcularTramosPicker(dto, factorMultiplicador);

                pCantidad.setDisplayedValues(items);
                // For example, stock 16 and multiplo 5 give labels [0, 5, 10, 15, 16] and a
                // maximum index of 4.
                pCantidad.setMaxValue(items.length - 1);

            } else {
                factorMultiplicador = 1;
                pCantidad.setMaxValue(dto.stock);
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(cxt);
            dialog.setView(dialogoCustom);

            dialog.setPositiveButton(R.string.btn_dlg_aceptar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    dialogInterface.dismiss();
                    // la cantidad nunca supera el stock
                    int cantidad = pCantidad.getValue() * factorMultiplicador;
                    if (cantidad > dto.stock)
                        cantidad = dto.stock;

                    calcularTotal(dto, holder, cantidad);
                }
            });

            AlertDialog alertDialog = dialog.create();
            alertDialog.show();

            // como estamos en un Alert dialog se aplica sobre un dlg
            TextView dlgHeader = alertDialog.findViewById(R.id.txt_Add_elija_cantidad);
            dlgHeader.setText(activity.getString(R.string.txt_Add_elija_cantidad, dto.talla));

            TextView dlgFooter = alertDialog.findViewById(R.id.txt_Add_unidades);
            String textoAmostrar = activity.getString(R.string.txt_Add_unidades1, dto.box, dto.pack);
            // A second line about the order multiple is added only when multiplo is above 1.
            if (dto.multiplo > 1) {
                dlgFooter.setText(textoAmostrar + "\n" + activity.getString(R.string.txt_Add_unidades2, dto.multiplo));
            } else {
                dlgFooter.setText(textoAmostrar);
            }

            // Outlet mode reuses dlgHeader to show a separate outlet notice.
            if (isOutlet) {
                dlgHeader = alertDialog.findViewById(R.id.txt_Add_outlet);
                dlgHeader.setText(activity.getString(R.string.txt_Add_outlet_2));
                dlgHeader.setVisibility(View.VISIBLE);
            }
        }

        // calcula los tramos del picker en múltiplos, terminando siempre en el stock
        private String[] calcularTramosPicker(AddCarrito item, int multiplo) {
            int tramosCompletos = item.stock / multiplo; // stock=16 multiplo=5 ==> tramosCompletos=3
            // comprobamos si tiene uno incompleto
            if ((tramosCompletos * multiplo) != item.stock) // 3x5 = 15 != 16
                tramosCompletos++;

            // One slot per step plus the leading "0". The last slot always holds the stock, full
            // step or not.
            String[] items = new String[tramosCompletos + 1];
            items[0] = "0";
            // Exact fit: stock 15 and multiplo 5 give 3 steps and labels [0, 5, 10, 15]. The loop
            // stops at i=3 and the last slot is set to 15. With stock 0, the array is just ["0"].
            for (int i = 1; (i * multiplo) < item.stock; i++) {
                items[i] = Integer.toString(i * multiplo);
            }
            items[tramosCompletos] = Integer.toString(item.stock);

            return items;
        }

        private void calcularTotal(AddCarrito dto, ViewHolder holder, int cantidad) {

            // actualizo las cantidades en el Carrito interno
            Double priceUnit = dto.precio;

            // ahora cambiamos el importe dependiendo de si es caja o pack
            holder.tCantidad.setText("" + cantidad);
            // Price tiers: at box quantity or above, the base price applies. Below box and below
            // pack, the price is multiplied by unitsIncrement. Below box but at pack or above, it
            // is multiplied by packIncrement. For example, price 10, pack 6, box 24 and quantity 4
            // give 10 × unitsIncrement per unit.
            if (cantidad < dto.box) {
                if (cantidad < dto.pack) {
                    priceUnit = dto.precio * dto.unitsIncrement;
                } else {
                    priceUnit = dto.precio * dto.packIncrement;
                }
            }

            // The picker caps quantities at stock, so this flag is set mainly by quantities loaded
            // from the cart in edit mode. It is cleared again once a quantity within stock is
            // chosen.
            if (cantidad > dto.stock) {
                dto.superaStock = true;
            } else {
                dto.superaStock = false;
            }

            Double priceTotal = priceUnit * cantidad;
            holder.tTotal.setText(UtilApp.redondearDosDecimales(cxt, priceTotal) + " " + activity.monedaActual);
            holder.tPrecio.setText(UtilApp.redondearDosDecimales(cxt, priceUnit) + " " + activity.monedaActual);


            // para identificar cuando se ha actualizado o se ha dejado lo que ya habia
            dto.cantidad_nueva = cantidad;
            // The tier price is stored here, and guardarCarrito sends it as the line price.
            dto.precio_cantidad = priceUnit;

            // Redraws the list so the styling follows the updated superaStock flag.
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView tTalla;
            TextView tCantidad;
            TextView tPrecio;
            TextView tTotal;
            TextView tStock;

            int pos;
        }

        /**
         * Muestre un mensaje con información sobre las medidas y stock del producto
         */
        private void mostrarInformacion(AddCarrito dto) {

            View dialogoCustom = activity.getLayoutInflater().inflate(R.layout.dialog_addcarrito_info, null);

            AlertDialog.Builder dialog = new AlertDialog.Builder(cxt);

            dialog.setPositiveButton(R.string.btn_dlg_aceptar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    dialogInterface.dismiss();
                }
            });


            dialog.setView(dialogoCustom);

            AlertDialog alertDialog = dialog.create();
            alertDialog.show();

            // como estamos en un Alert dialog se aplica sobre un dlg
            TextView dlgHeader = alertDialog.findViewById(R.id.txt_Add_info_medidas_1);
            dlgHeader.setText(activity.getString(R.string.txt_Add_info_medidas, dto.talla));

            dlgHeader = alertDialog.findViewById(R.id.txt_Add_info_medidas_2);
            // medidas del modelo
            dlgHeader.setText(UtilApp.textoMultiformato(cxt, dto.medidas_original, "\n" + dto.medidas_traducido, R.color.textColorGrey));


            dlgHeader = alertDialog.findViewById(R.id.txt_Add_info_medidas_3);
            // medidas de la caja
            dlgHeader.setText(UtilApp.textoMultiformato(cxt, dto.medidas_caja_original, "\n" + dto.medidas_caja_traducido, R.color.textColorGrey));


            dlgHeader = alertDialog.findViewById(R.id.txt_Add_info_stock);
            // An empty availability text shows "--" instead of the formatted availability and
            // status.
            if (dto.disponibilidad.length() == 0) {
                dlgHeader.setText("--");
            } else {
                dlgHeader.setText(UtilApp.textoMultiformato(cxt, dto.disponibilidad, "\n" + dto.estado + "\n", R.color.textColorGrey));
            }

            // mensaje de color rojo para los productos descatalogados
            if (dto.talla.contains("*")) {
                alertDialog.findViewById(R.id.txt_Add_info_descatalogar).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Store list for the selection dialog. Unlike ProductoAdapter, it reuses recycled rows
     * together with their holders.
     */
    class AlmacenAdapter extends BaseAdapter {

        private LayoutInflater mInflater;


        @Override
        public int getCount() {
            return almacenes.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public AlmacenAdapter() {
            this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;
            final ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();

                view = mInflater.inflate(R.layout.itemlist_almacen, null);

                holder.texto = view.findViewById(R.id.tvAlmacen);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.pos = position;

            Almacen item = almacenes.get(position);

            // The description already carries the " (0)" marker added by leerDatosRest for stores
            // without stock.
            holder.texto.setText(item.description);
            // en el caso de que no tenga stock cambiamos el color del texto para que se vea gris
            if (!item.hayStock) {
                holder.texto.setTextColor(cxt.getColor(R.color.textColorGrey));
            } else {
                holder.texto.setTextColor(cxt.getColor(R.color.textColorBlack));
            }


            return view;
        }

        class ViewHolder {
            TextView texto;
            int pos;
        }
    }

}
