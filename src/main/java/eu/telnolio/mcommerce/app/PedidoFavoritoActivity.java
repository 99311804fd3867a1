/*
 * Shows the signed-in user's saved favourite carts and lets them view, rename, delete or load each
 * one into the shopping cart. onCreate sends anonymous users to the main screen; for everyone else
 * it adds a footer and fires a "GetFavCart" request. Each request built with RESTLlamadaRespuesta
 * carries the list position it acts on. The public methods mostrarFavoritos, nombreCambiado,
 * mostrarDialogAdded and mostrarDialog_deleted are not called inside this class, and they take
 * that same list or position. Every action reads the shared favoritos list by position, so
 * mostrarFavoritos must fill it before any menu, dialog or detail sheet is opened.
 */
package eu.telnolio.mcommerce.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.dto.Carrito_Detalle;
import eu.telnolio.mcommerce.data.dto.Carrito_Detalle_Producto;
import eu.telnolio.mcommerce.data.dto.Favorito;
import eu.telnolio.mcommerce.retrofit.RESTLlamadaRespuesta;
import eu.telnolio.mcommerce.util.CustomGlide;
import eu.telnolio.mcommerce.util.UtilApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen holding the favourites list, plus two inner adapters: one for the list rows and one for
 * the expandable product list inside the detail sheet.
 */
public class PedidoFavoritoActivity extends BaseActivity {

    private ListView lvFavorito;
    /**
     * Stays null until mostrarFavoritos runs. Its indices match the ListView row positions and the
     * pos values passed to every dialog and request.
     */
    private ArrayList<Favorito> favoritos;
    /**
     * Created in mostrarFavoritos. Rename and delete results call notifyDataSetChanged on it after
     * editing favoritos in place.
     */
    private FavoritoAdapter favoritoAdapter;
    /**
     * The activity itself. Used as the Context for dialogs, string lookups, UtilApp helpers and
     * REST calls.
     */
    private Context cxt;
    private boolean isPrimitive = false;
    private View vista;
    /**
     * The bottom sheet opened by mostrarFavoritosDetalles. It is kept so that
     * mostrarDialog_deleted can close it once its entry has been removed.
     */
    private Dialog dialogDetalles;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorito);
        onCreateBaseActivity(savedInstanceState);

        cxt = this;

        // Falls back to the favourites title only when UtilApp.stringNoNula rejects
        // tituloPantallaActual; otherwise the header is left as it is.
        if (!UtilApp.stringNoNula(tituloPantallaActual)) {
            View vParent = findViewById(R.id.incCabecera);
            TextView tvTitulo = vParent.findViewById(R.id.cabeceraTitulo);
            // The header view may not contain a title TextView, so a missing one is skipped
            // instead of throwing.
            if (tvTitulo != null) {
                tvTitulo.setText(R.string.add_favorito_titulo);
            }
        }

        lvFavorito = findViewById(R.id.lFavoritos);

        // Anonymous users are sent away before any footer or request is set up, so favoritos and
        // favoritoAdapter stay null on that path.
        if (UtilApp.usuarioNoIdentificado(cxt)) {
            navegarPrincipal();
        } else {
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the ListView attaches it as a footer in the next
            // step.
            View footerView = li.inflate(R.layout.footer_favorito, null);
            // The footer is added here, before mostrarFavoritos calls setAdapter. Older Android
            // releases require footers to be added before the adapter is set.
            lvFavorito.addFooterView(footerView);
            // Hands the footer view to the base activity's recuperarDatosContacto so it can fill
            // it.
            recuperarDatosContacto(footerView);
            // Creating the object is enough to issue the request; no reference to it is kept here.
            new RESTLlamadaRespuesta(cxt, "GetFavCart");
        }
    }

    /**
     * Rebuilds favoritos from the raw response. Each element is cast to Favorito and copied
     * through the Favorito(cxt, fav) constructor. An element of another type throws
     * ClassCastException. A new adapter is created on every call, which replaces whatever the list
     * showed before.
     */
    public void mostrarFavoritos(List<Object> favoritosGET) {
        favoritos = new ArrayList<Favorito>();
        for (Object fav : favoritosGET) {
            Favorito favorito = new Favorito(cxt, (Favorito) fav);
            // Replacing a null detail list with an empty one lets every later size() and get(0)
            // call (row binding, detail check, detail adapter) run without a null check.
            if (favorito.favoritoDetalles == null) {
                favorito.favoritoDetalles = new ArrayList<Carrito_Detalle>();
            }
            // items caches the number of detail lines. For example, three lines give items = 3,
            // which the row shows as "3 " followed by the items label.
            favorito.items = favorito.favoritoDetalles.size();
            favoritos.add(favorito);
        }

        // An empty response still reaches setAdapter below, so the list is emptied as well as the
        // message being shown.
        if (favoritos.size() == 0) {
            UtilApp.mostrarMensaje(cxt, getString(R.string.pedido_favorito_vacio), "nada");
        }

        favoritoAdapter = new FavoritoAdapter();
        lvFavorito.setAdapter(favoritoAdapter);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_contextual, menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == R.id.contextual_ver) {
            llamadaMostrarFavoritosDetalles(info.position);
        } else if (item.getItemId() == R.id.contextual_modificar) {
            mostrarDialogNombre(info.position);
        } else if (item.getItemId() == R.id.contextual_borrar) {
            mostrarDialogConfirmacionDelete(info.position);
        } else if (item.getItemId() == R.id.contextual_cargar) {
            mostrarDialogConfirmacionAdd(info.position);
        } else {
            return false; //deja hacer otras opciones
        }
        return true; // evento consumido
    }

    /***
     * Muestra popUp con carrito detalle de favorito seleccionado
     *
     * @param pos
     */
    private void llamadaMostrarFavoritosDetalles(int pos) {
        // A favourite with no lines only shows a message, and skips that message if the activity
        // is already finishing, so no dialog is attached to a closing window.
        if (favoritos.get(pos).favoritoDetalles.size() == 0) {
            if (!isFinishing()) {
                mostrarMensaje(getString(R.string.pedido_favorito_detalle_vacio), 4, "nada");
            }
        } else {
            //mostramos popUp dialog con detalle carrito
            mostrarFavoritosDetalles(pos);
        }
    }

    /**
     * Builds a dialog title from the favourites label and the entry name in double quotes. For
     * example, a label "Favourite" and name Summer give: Favourite "Summer".
     */
    private String funcion_titulo(int pos) {
        return cxt.getString(R.string.pedido_favorito_texto)
                + " \"" + favoritos.get(pos).name + "\"";
    }

    /**
     * Opens the base activity's bottom sheet with the favourite's header data, its action buttons
     * and an expandable list of its lines. Every listener captures pos, so all actions refer to
     * the entry at that position when they fire.
     */
    private void mostrarFavoritosDetalles(final int pos) {
        View vista = mostrarEmergente(R.layout.dialog_favorito_detalle, R.string.pedido_favorito_texto);
        // bottomSheetDialog is read right after mostrarEmergente, so dialogDetalles refers to the
        // sheet just opened.
        dialogDetalles = bottomSheetDialog;

        TextView textoCabecera = vista.findViewById(R.id.tvCabecera);
        textoCabecera.setText(favoritos.get(pos).name);

        TextView tvItemFecha = vista.findViewById(R.id.tvFecha);
        tvItemFecha.setText(favoritos.get(pos).create_date);
        TextView tvItemNumPedido = vista.findViewById(R.id.tvNumPedido);
        tvItemNumPedido.setText(favoritos.get(pos).code);

        // The layout wrapper and the button inside it get the same listener, so tapping either one
        // starts the load confirmation. The same pairing is used for modify and delete below.
        View lBtnCargar = vista.findViewById(R.id.lbtnPedido_favorito_cargar_carrito);
        lBtnCargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("MCOMMERCE", "ENTRAMIOS aqui btnPedido_favorito_cargar_carrito");
                mostrarDialogConfirmacionAdd(pos);
            }
        });
        View btnCargar = vista.findViewById(R.id.btnPedido_favorito_cargar_carrito);
        btnCargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("MCOMMERCE", "ENTRAMIOS aqui btnPedido_favorito_cargar_carrito");
                mostrarDialogConfirmacionAdd(pos);
            }
        });

        View lbtnModificar = vista.findViewById(R.id.lbtnModificarFavorito);
        lbtnModificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarDialogNombre(pos);
            }
        });
        Button btnModificar = vista.findViewById(R.id.btnModificarFavorito);

        btnModificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarDialogNombre(pos);
            }
        });
        btnModificar.setText(getString(R.string.pedido_favorito_cambiar_nombre));

        View lbtnBorrar = vista.findViewById(R.id.lbtnBorrarFavorito);
        lbtnBorrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarDialogConfirmacionDelete(pos);
            }
        });
        Button btnBorrar = vista.findViewById(R.id.btnBorrarFavorito);
        btnBorrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarDialogConfirmacionDelete(pos);
            }
        });
        // The delete label is the delete text plus the favourites label, separated by a space.
        btnBorrar.setText(getString(R.string.txt_borrar_item) + " " + getString(R.string.pedido_favorito_texto));

        ExpandableListView elvProductos = vista.findViewById(R.id.listaProductos);
        // The adapter keeps the Favorito object itself, not its position, so the product list
        // shows that entry's lines.
        CarritoAdapter carritoAdapter = new CarritoAdapter(favoritos.get(pos));
        elvProductos.setAdapter(carritoAdapter);
    }

    /**
     * Consultar cambio nombre favorito del carrito
     *
     * @param pos
     */
    private void mostrarDialogNombre(final int pos) {

        final View vista = getLayoutInflater().inflate(R.layout.dialog_add_favorito_name, null);

        TextView tvTitulo = vista.findViewById(R.id.titulo_add_favorito_name);
        tvTitulo.setText(funcion_titulo(pos));

        // Hides the layout's image, since this shared dialog layout is reused by all the favourite
        // dialogs.
        vista.findViewById(R.id.ivDialog).setVisibility(View.GONE);

        final EditText nombre = vista.findViewById(R.id.etNombreFavorito);
        // The name field is made visible only in this dialog. The other dialogs built from the
        // same layout leave it in the layout's default state.
        nombre.setVisibility(View.VISIBLE);
        nombre.setText(favoritos.get(pos).name);

        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        builder.setView(vista);
        builder.setPositiveButton(R.string.btn_dlg_aceptar,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new RESTLlamadaRespuesta(cxt, "ChangeNameFavOrder",
                                favoritos.get(pos).id.toString(), nombre.getText().toString(), pos);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.btn_dlg_cancelar,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog ad = builder.create();
        // AlertDialog.getButton returns null until the dialog has been shown, so the text sizes
        // are set after show().
        ad.show();
        ad.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(17);
        ad.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(17);
    }

    /**
     * Confirms a successful rename with a single accept button. The title is built from favoritos,
     * so it already shows the new name that nombreCambiado stored.
     */
    private void mostrarDialog_changed(final int pos) {

        final View vista = getLayoutInflater().inflate(R.layout.dialog_add_favorito_name, null);

        final TextView tvTitulo = vista.findViewById(R.id.titulo_add_favorito_name);
        tvTitulo.setText(funcion_titulo(pos));

        final TextView tvText = vista.findViewById(R.id.ilTexto);
        tvText.setText(getString(R.string.pedido_favorito_nombre_cambiado));

        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        builder.setView(vista);
        builder.setPositiveButton(R.string.btn_dlg_aceptar,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog ad = builder.create();
        ad.show();
        ad.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(17);
    }

    /*****DIALOG WHEN PRESSED CARGAR *******/
    private void mostrarDialogConfirmacionAdd(final int pos) {

        final View vista = getLayoutInflater().inflate(R.layout.dialog_add_favorito_name, null);

        TextView tvTitulo = vista.findViewById(R.id.titulo_add_favorito_name);
        tvTitulo.setText(funcion_titulo(pos));

        vista.findViewById(R.id.ivDialog).setVisibility(View.GONE);

        TextView ilTexto = vista.findViewById(R.id.ilTexto);
        ilTexto.setText(getString(R.string.pedido_favorito_add_carrito));

        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        builder.setView(vista);
        builder.setNeutralButton(R.string.pedido_favorito_btn_fusion,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new RESTLlamadaRespuesta(cxt, "LoadFavCart",
                                favoritos.get(pos).id.toString(), false, pos);
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.pedido_favorito_btn_nuevo) + " " + getString(R.string.cab_carrito),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new RESTLlamadaRespuesta(cxt, "LoadFavCart",
                                favoritos.get(pos).id.toString(), true, pos);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.btn_dlg_cancelar,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog ad = builder.create();
        ad.show();
        ad.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(16);
        ad.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);
        ad.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16);
    }

    /**
     * Applies a confirmed rename to the local entry, refreshes the rows, then shows the
     * confirmation. The update must come first, because mostrarDialog_changed builds its title
     * from the stored name.
     */
    public void nombreCambiado(int pos, String nombre) {
        favoritos.get(pos).name = nombre;
        favoritoAdapter.notifyDataSetChanged();
        mostrarDialog_changed(pos);
    }

    /*****DIALOG POST CARGA PRODUCTOS LoadFavCart *******/
    public void mostrarDialogAdded(final int pos, boolean isNuevo) {

        final View vista = getLayoutInflater().inflate(R.layout.dialog_add_favorito_name, null);

        TextView tvTitulo = vista.findViewById(R.id.titulo_add_favorito_name);
        tvTitulo.setText(funcion_titulo(pos));

        String texto =
                isNuevo ? getString(R.string.pedido_favorito_add_carrito_nuevo) :
                        getString(R.string.pedido_favorito_add_carrito_fusionado);

        TextView ilTexto = vista.findViewById(R.id.ilTexto);
        ilTexto.setText(texto);

        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        builder.setView(vista);
        builder.setPositiveButton(R.string.btn_dlg_aceptar,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.menu_section_cart,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        navegarCarrito();
                        dialog.dismiss();
                    }
                });

        AlertDialog ad = builder.create();
        ad.show();
        ad.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(17);
        ad.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(17);
        // These run as soon as the dialog is shown, whichever button is chosen later, so the
        // locally held cart data is cleared after every successful load.
        UtilApp.borrarItemsCarrito(cxt);
        UtilApp.borrarCarritoMemoria(cxt);
    }

    /*****DIALOG CONFIRMACION BORRADO *******/
    private void mostrarDialogConfirmacionDelete(final int pos) {

        final View vista = getLayoutInflater().inflate(R.layout.dialog_add_favorito_name, null);

        TextView tvTitulo = vista.findViewById(R.id.titulo_add_favorito_name);
        tvTitulo.setVisibility(View.GONE);

        vista.findViewById(R.id.ivDialog).setVisibility(View.GONE);

        String texto = getString(R.string.pedido_favorito_eliminar, "\"" + favoritos.get(pos).name + "\"");
        TextView ilTexto = vista.findViewById(R.id.ilTexto);
        ilTexto.setText(texto);

        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        builder.setView(vista);
        builder.setPositiveButton(R.string.btn_dlg_aceptar,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new RESTLlamadaRespuesta(cxt, "DelFavCart",
                                favoritos.get(pos).id.toString(), pos);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.btn_dlg_cancelar,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog ad = builder.create();
        ad.show();
        ad.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);
        ad.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16);
    }

    /*****DIALOG POST BORRADO *******/
    public void mostrarDialog_deleted(final int pos) {

        if (dialogDetalles != null && dialogDetalles.isShowing()) {
            dialogDetalles.dismiss();
        }

        final View vista = getLayoutInflater().inflate(R.layout.dialog_add_favorito_name, null);

        TextView tvTitulo = vista.findViewById(R.id.titulo_add_favorito_name);
        // The title is built before favoritos.remove(pos). After removal, that position holds the
        // next entry or is out of range.
        tvTitulo.setText(funcion_titulo(pos));

        // Removing by index shifts every later entry down by one. Any other dialog still holding a
        // higher pos would then point at a different favourite.
        favoritos.remove(pos);
        favoritoAdapter.notifyDataSetChanged();
        UtilApp.borrarItemsFavoritos(cxt);

        TextView ilTexto = vista.findViewById(R.id.ilTexto);
        ilTexto.setText(getString(R.string.pedido_favorito_eliminado));

        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        builder.setView(vista);
        builder.setPositiveButton(R.string.btn_dlg_aceptar,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog ad = builder.create();
        ad.show();
        ad.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(17);
    }

    /**
     * Binds one row per entry in favoritos. getItem and getItemId both return the position itself
     * rather than the Favorito, so callers must index favoritos directly.
     */
    class FavoritoAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public FavoritoAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return favoritos.size();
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
         * Caches the row's views. pos records the row position at the time it was bound.
         */
        class ViewHolder {
            ImageView ivO;
            ImageView iv;
            ProgressBar pb;
            TextView numPedido;
            TextView fecha;
            TextView item;
            TextView itemFalso;
            TextView nombre;
            LinearLayout lMenu;
            View vMenu;
            int pos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView = mInflater.inflate(R.layout.itemlist_favorito, null);
            holder.iv = convertView.findViewById(R.id.ivIcon);
            holder.ivO = convertView.findViewById(R.id.ivOutlet);
            holder.pb = convertView.findViewById(R.id.pbLoading);
            holder.numPedido = convertView.findViewById(R.id.tvNumPedido);
            holder.fecha = convertView.findViewById(R.id.tvFecha);
            holder.nombre = convertView.findViewById(R.id.tvNombre);
            holder.item = convertView.findViewById(R.id.tvItems);
            holder.itemFalso = convertView.findViewById(R.id.tvItemsFalso);
            holder.lMenu = convertView.findViewById(R.id.lMenu_contextual);
            holder.vMenu = convertView.findViewById(R.id.v_menu_contextual);
            convertView.setTag(holder);

            holder.pos = position;

            Favorito favorito = favoritos.get(position);

            holder.numPedido.setText(favorito.code);
            holder.fecha.setText(favorito.create_date);

            // A missing or empty name is shown as the generic favourites label; the stored name is
            // left unchanged.
            String nombreFavorito = favorito.name;
            if (!UtilApp.stringNoNula(nombreFavorito)) {
                nombreFavorito = cxt.getString(R.string.pedido_favorito_texto);
            }
            holder.nombre.setText(nombreFavorito);

            //***** mostramos primer producto, si hay.
            if (favorito.favoritoDetalles.size() > 0) {

                CustomGlide.mostrarImagen(getApplicationContext(), favorito.favoritoDetalles.get(0).imageUrl, holder.iv, holder.pb);
                if (favorito.favoritoDetalles.get(0).isOutlet == 1) {
                    holder.ivO.setVisibility(View.VISIBLE);
                } else {
                    holder.ivO.setVisibility(View.GONE);
                }
                holder.item.setText(favorito.items + " " + getString(R.string.accessibility_menu_cart_multiple_items));
                holder.itemFalso.setVisibility(View.GONE);
            } else {

                // With no lines, the count text is hidden and the placeholder text is shown
                // instead.
                holder.item.setVisibility(View.GONE);
                holder.itemFalso.setVisibility(View.VISIBLE);
                holder.ivO.setVisibility(View.GONE);
            }

            // The list is registered for context menus only when the menu area is tapped. The menu
            // is then shown at x = 50 and y = 100 below vMenu's top edge, in the tapped view's
            // coordinates.
            holder.lMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerForContextMenu(lvFavorito);
                    v.showContextMenu(50, holder.vMenu.getY() + 100);
                }
            });

            // Tapping the row body opens the same detail path as the contextual "view" action,
            // including the empty-favourite message.
            convertView.findViewById(R.id.lFavoritoMostrar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llamadaMostrarFavoritosDetalles(position);
                }
            });

            return convertView;
        }

    }

    /**
     * Feeds the detail sheet's expandable list. Each group is one detail line (a model and
     * colour), and its children are that line's products (sizes and quantities), read straight
     * from the Favorito passed in.
     */
    class CarritoAdapter extends BaseExpandableListAdapter {
        public LayoutInflater mInflater;

        private Favorito favorito;

        public CarritoAdapter(Favorito favorito) {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.favorito = favorito;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            ViewHolderChild holder;
            // The product is looked up before the recycling check, so an index outside the line's
            // products throws before any view is touched.
            Carrito_Detalle_Producto producto = favorito.favoritoDetalles.get(groupPosition).productos.get(childPosition);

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

            //leemos el item de la lista de tallas
            holder.tTalla.setText(producto.size);
            holder.tCantidad.setText(getResources().getString(R.string.txt_cantidad) + " " + producto.quantity);

            // When prices are off, the total is hidden but keeps its text. The hidden state stays
            // with the view when it is recycled.
            if (UtilApp.getMostrarPrecios(cxt)) {
                holder.tTotal.setText(UtilApp.redondearDosDecimales(cxt, producto.total) + " " + monedaActual);
            } else {
                holder.tTotal.setVisibility(View.GONE);
            }

            // The black colour works as a "within stock" marker: superaStock compares against it
            // to pick the grey quantity style.
            if (producto.superaStock) {
                superaStock(holder, cxt.getColor(android.R.color.holo_red_light), producto.quantity);
            } else {
                superaStock(holder, cxt.getColor(android.R.color.black), producto.quantity);
            }

            return convertView;
        }

        /**
         * Colours a size row. For black, the quantity goes grey and its text is rebuilt by
         * UtilApp.textoMultiformato with the number passed in black. Any other colour is applied
         * to the quantity as it stands. Size and total always take the given colour.
         */
        private void superaStock(ViewHolderChild holder, int color, int cantidad) {
            if (color == cxt.getColor(android.R.color.black)) {
                holder.tCantidad.setTextColor(cxt.getColor(R.color.textColorGrey));
                holder.tCantidad.setText(UtilApp.textoMultiformato(cxt,
                        getString(R.string.txt_cantidad), "" + cantidad, android.R.color.black));
            } else {
                holder.tCantidad.setTextColor(color);
            }
            holder.tTalla.setTextColor(color);
            holder.tTotal.setTextColor(color);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each line's product count gives its child count. An empty productos list yields a
            // group with no children.
            return favorito.favoritoDetalles.get(groupPosition).productos.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // Returns zero for a favourite with no lines, which leaves the list empty.
            return favorito.favoritoDetalles.size();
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
                holder.pBar = convertView.findViewById(R.id.pbLoading);

                holder.separador = convertView.findViewById(R.id.separador);
                holder.rlitemlist_global = convertView.findViewById(R.id.itemlist_carrito_global);
                holder.ivBrand = convertView.findViewById(R.id.ivBrand);
                holder.rlModelo = convertView.findViewById(R.id.imagenModelo);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolderGroup) convertView.getTag();
            }

            if (favorito.favoritoDetalles.size() > 0) {

                final Carrito_Detalle favoritoDetalle = favorito.favoritoDetalles.get(groupPosition);
                // parent is the ExpandableListView, whose own id matches. View.findViewById
                // returns the view itself in that case, so this finds the list that called the
                // adapter.
                final ExpandableListView elvProductos = parent.findViewById(R.id.listaProductos);
                elvProductos.expandGroup(groupPosition);

                holder.pos = groupPosition;
                // The first group draws no separator above it; every later group does.
                if (holder.pos == 0) {
                    holder.separador.setVisibility(View.GONE);
                } else {
                    holder.separador.setVisibility(View.VISIBLE);
                }
                CustomGlide.mostrarImagen(getApplicationContext(), favoritoDetalle.imageUrl, holder.ivIcon, holder.pBar);
                if (favoritoDetalle.isOutlet == 1) {
                    holder.ivOutlet.setVisibility(View.VISIBLE);
                } else {
                    holder.ivOutlet.setVisibility(View.GONE);
                }

                // On tap, the listener re-reads the line by groupPosition and opens the model
                // detail with its model code, outlet flag (isOutlet == 1) and colour code.
                holder.rlModelo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Carrito_Detalle favoritoDetalle = favorito.favoritoDetalles.get(groupPosition);
                        navegarDetalleModeloTransicion(favoritoDetalle.modelCode, favoritoDetalle.isOutlet == 1, favoritoDetalle.colorCode);
                    }
                });

                LinearLayout lModificar = convertView.findViewById(R.id.lModificar);

                // A line from a different brand (mismoBrand() false) shows the brand markers. Its
                // modify area then opens a message offering two ways to reach that brand's store.
                if (!favoritoDetalle.mismoBrand()) {
                    holder.rlitemlist_global.setVisibility(View.VISIBLE);
                    holder.ivBrand.setVisibility(View.VISIBLE);
                    lModificar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UtilApp.mostrarMensaje(cxt, getString(R.string.mensaje_brand_carrito, "ACME"),
                                    "INFO", null,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();

                                            Uri uri = Uri.parse("https://acme-shop.example/default.aspx");
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            // Checking queryIntentActivities first means
                                            // startActivity is only called when some app can open
                                            // the web address, which avoids
                                            // ActivityNotFoundException.
                                            if (getPackageManager().queryIntentActivities(intent, 0).size() > 0)
                                                startActivity(intent);

                                        }
                                    },
                                    null, "web ACME",
                                    null, null,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();

                                            String pName1 = "com.example.acmeshop";
                                            String pName2 = "com.android.vendingcom.example.acmeshop";

                                            PackageManager manager = getPackageManager();
                                            // getLaunchIntentForPackage returns null when the
                                            // package is not installed or has no launch activity.
                                            // The code then tries the second package name, and
                                            // finally a store listing that is opened only if
                                            // something can handle it.
                                            Intent intent = manager.getLaunchIntentForPackage(pName1);
                                            if (intent != null) {
                                                startActivity(intent);
                                            } else {

                                                intent = manager.getLaunchIntentForPackage(pName2);
                                                if (intent != null) {
                                                    startActivity(intent);
                                                } else {

                                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.acmeshop");
                                                    intent = new Intent(Intent.ACTION_VIEW, uri);

                                                    if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                                                        startActivity(intent);
                                                    }
                                                }
                                            }
                                        }
                                    },
                                    "app ACME");
                        }
                    });
                } else {
                    // Lines of the same brand hide both brand markers, and their modify area does
                    // nothing when tapped.
                    holder.rlitemlist_global.setVisibility(View.GONE);
                    holder.ivBrand.setVisibility(View.GONE);
                    lModificar.setVisibility(View.VISIBLE);
                    lModificar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }

                //leemos el item de la lista de modelos
                holder.tNombreModelo.setText(favoritoDetalle.modelName);
                holder.tCodigoModelo.setText(favoritoDetalle.modelCode + ", " + favoritoDetalle.colorName + " " + favoritoDetalle.colorCode);
                holder.tAlmacen.setText(favoritoDetalle.store);

                if (UtilApp.getMostrarPrecios(cxt)) {
                    holder.tTotalModelo.setText(UtilApp.redondearDosDecimales(cxt, favoritoDetalle.totalProducto()) + " " + monedaActual);
                } else {
                    holder.tTotalModelo.setVisibility(View.GONE);
                }

                // Whichever branch ran above, both the delete and modify areas end up hidden here,
                // so lines in this sheet offer no editing.
                convertView.findViewById(R.id.lBorrar).setVisibility(View.GONE);
                convertView.findViewById(R.id.lModificar).setVisibility(View.GONE);

                // The line-level superaStock() check drives the group colour the same way the
                // per-product flag drives each child row.
                if (favoritoDetalle.superaStock()) {
                    superaStock(holder, cxt.getColor(android.R.color.holo_red_light));
                } else {
                    superaStock(holder, cxt.getColor(android.R.color.black));
                }
            }

            return convertView;
        }

        /**
         * The model name always takes the given colour. Only the black case greys out the store,
         * code and total; with red they keep their previous colour.
         */
        private void superaStock(ViewHolderGroup holder, int color) {
            holder.tNombreModelo.setTextColor(color);
            if (color == cxt.getColor(android.R.color.black)) {
                int grey = cxt.getColor(R.color.textColorGrey);
                holder.tAlmacen.setTextColor(grey);
                holder.tCodigoModelo.setTextColor(grey);
                holder.tTotalModelo.setTextColor(grey);
            }
        }

        private void borrarProducto(Carrito_Detalle favoritoDetalle, int pos, boolean buscarVariasMarcas) {
            for (Carrito_Detalle_Producto producto : favoritoDetalle.productos) {
                new RESTLlamadaRespuesta(cxt, "DelShoppingCartProduct", producto.productCode, pos);
            }
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Holds the group row's views, looked up once when the view is first inflated and reused
         * when it is recycled.
         */
        class ViewHolderGroup {
            ImageView ivIcon;
            ImageView ivOutlet;
            TextView tNombreModelo;
            TextView tCodigoModelo;
            TextView tAlmacen;
            TextView tTotalModelo;
            ProgressBar pBar;
            int pos;
            View separador;
            RelativeLayout rlitemlist_global;
            ImageView ivBrand;
            RelativeLayout rlModelo;
        }

        /**
         * Holds the child row's views. pos records the child position of the last bind.
         */
        class ViewHolderChild {
            TextView tTalla;
            TextView tCantidad;
            TextView tTotal;
            ProgressBar pBar;
            int pos;
        }
    }
}
