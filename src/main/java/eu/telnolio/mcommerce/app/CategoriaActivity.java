/*
 * Shows the child categories of modeloPadreActual as a list and sends each tap either to the model
 * screen or one level deeper into categories. onStart reloads the categories from AccesoDB into
 * opciones, binds them through MyAdapter and installs the click listener, so the list is rebuilt
 * each time the screen becomes visible. MyAdapter and the click listener both index the shared
 * opciones list, so it must be assigned before the adapter is set. A back press also removes the
 * last entry of filtrosCategoriaHeredados when that list exists.
 */
package eu.telnolio.mcommerce.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.db.AccesoDB;
import eu.telnolio.mcommerce.data.dto.Categoria;
import eu.telnolio.mcommerce.util.AccessibilityHelper;
import eu.telnolio.mcommerce.util.CustomGlide;
import eu.telnolio.mcommerce.util.UtilApp;

import java.util.List;

public class CategoriaActivity extends BaseActivity {
    private MyAdapter myAdapter;
    /**
     * Categories on screen; adapter row positions and click positions are indexes into this list.
     */
    private List<Categoria> opciones;
    private ListView seleccionList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categoria);
        onCreateBaseActivity(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The breadcrumb text is set only when posicionActualNavMap passes UtilApp.stringNoNula;
        // otherwise the layout's own text stays.
        if (UtilApp.stringNoNula(posicionActualNavMap)) {
            ((TextView) findViewById(R.id.posicionActual)).setText(posicionActualNavMap);
        }
        // Reloaded on every start, so database changes show when the user returns to this screen.
        this.opciones = recuperarListaObjetos();
        this.seleccionList = findViewById(R.id.seleccionPrincipal);
        this.seleccionList.setVisibility(View.VISIBLE);
        this.seleccionList.setAdapter(this.myAdapter = new MyAdapter());
        this.seleccionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // pos equals the index in opciones because getCount returns opciones.size().
                Categoria sel = opciones.get(pos);
                String idCategoria = String.valueOf(sel.id);
                // Categories without subcategories lead straight to their models
                if (!UtilApp.stringNoNula(idCategoria) || UtilApp.longEsCero(AccesoDB.tamannoListaCategoria(getApplicationContext(), idCategoria, outletActual))) {
                    navegarModelo(sel);
                } else {
                    navegarCategoria(sel);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Each back press drops exactly one entry, the last one added.
        if (filtrosCategoriaHeredados != null) {
            filtrosCategoriaHeredados.remove(filtrosCategoriaHeredados.size() - 1);
        }
    }

    private List<Categoria> recuperarListaObjetos() {
        // The result depends on modeloPadreActual as it stands when onStart runs; false is passed
        // as the third argument.
        return AccesoDB.recuperarListaCategoria(this, modeloPadreActual, false);
    }

    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter() {
            this.mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int pos, View inView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (inView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the layout_ attributes of the row's root are not
                // applied against the ListView.
                view = this.mInflater.inflate(R.layout.itemlist_categoria, null);
                holder.textoNombre = view.findViewById(R.id.ilTextoNombre);
                holder.backgroundNombre = view.findViewById(R.id.lCategoriaTexto);
                holder.ivIcon = view.findViewById(R.id.ivIcon);
                view.setTag(holder);
            } else {
                // Recycled rows reuse their stored holder, so the view lookups run once per row
                // view.
                holder = (ViewHolder) inView.getTag();
                view = inView;
            }
            holder.pos = pos;
            Categoria sel = opciones.get(pos);
            holder.textoNombre.setText(sel.name);
            Log.v("ROLY", "posicion " + holder.pos + " resto " + (holder.pos % 3));
            // Rows cycle through three background gradients
            holder.backgroundNombre.setBackgroundResource(R.drawable.categories_list_gradient_01);
            // Gradient 01 is set first so a recycled row never keeps an older gradient; pos 4
            // gives 4 % 3 = 1 and gradient 02, pos 5 gives 03, pos 6 wraps back to 01.
            if (holder.pos % 3 == 1) {
                holder.backgroundNombre.setBackgroundResource(R.drawable.categories_list_gradient_02);
            } else if (holder.pos % 3 == 2) {
                holder.backgroundNombre.setBackgroundResource(R.drawable.categories_list_gradient_03);
            }
            Configuration configuration = getResources().getConfiguration();
            // With very large text the icon is hidden to leave room for the name.
            if (AccessibilityHelper.isTextTooLarge(configuration)) {
                holder.ivIcon.setVisibility(View.GONE);
            } else {
                holder.ivIcon.setVisibility(View.VISIBLE);
                // Images load only while the icon is visible, skipping downloads for rows whose
                // icon is hidden.
                CustomGlide.mostrarImagen(getApplicationContext(), sel.imageurl, holder.ivIcon, null);
                // Banners use FIT_CENTER so the whole image shows; other icons use CENTER_CROP to
                // fill the view and trim the overflow.
                if (sel.isBanner) {
                    holder.ivIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    holder.ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
            return view;
        }

        @Override
        public int getCount() {
            return opciones.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Categoria; the click listener reads opciones directly
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            View backgroundNombre;
            ImageView ivIcon;
            int pos;
            TextView textoNombre;
        }
    }
}
