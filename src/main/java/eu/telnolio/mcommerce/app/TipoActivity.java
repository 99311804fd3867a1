/*
 * Shows a list of clothing-type filters read from the local database and, on a tap, opens
 * ModeloActivity carrying that choice. onStart reloads the list into opciones on every start and
 * binds an adapter that reads that field each time it draws. The click listener maps the row
 * position straight into the same list. navegarModelo turns the chosen filter into three inherited
 * filters and extends the breadcrumb text before navigating.
 */
package eu.telnolio.mcommerce.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.db.AccesoDB;
import eu.telnolio.mcommerce.data.dto.Filtro;
import eu.telnolio.mcommerce.util.UtilApp;

import java.util.ArrayList;

/**
 * <p/>
 * Principal lista de familias
 */
public class TipoActivity extends BaseActivity {
    private MyAdapter myAdapter;
    private ListView seleccionList;
    private ArrayList<Filtro> opciones;
    /**
     * Set to the activity itself in onCreate so the database call in onStart has a Context;
     * onStart relies on onCreate having run first.
     */
    private Context cxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_familia);
        super.onCreateBaseActivity(savedInstanceState);
        cxt = this;
        // The default family header title is written only when UtilApp.stringNoNula rejects
        // tituloPantallaActual; otherwise this code leaves the header untouched.
        if (!UtilApp.stringNoNula(tituloPantallaActual)) {
            // This lookup works only after setContentView, because findViewById searches the
            // inflated layout.
            TextView vistaCab = findViewById(R.id.incCabecera).findViewById(R.id.cabeceraTitulo);
            if (vistaCab != null) {
                vistaCab.setText(R.string.cab_familia);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloaded on each start rather than once in onCreate, so coming back to this screen reads
        // the database again; the null argument is forwarded unchanged.
        opciones = AccesoDB.recuperarFiltroTipoPrendas(cxt, null);
        seleccionList = findViewById(R.id.seleccionPrincipal);
        myAdapter = new MyAdapter();
        seleccionList.setAdapter(myAdapter);
        seleccionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes opciones directly, because the adapter's getItem
                // returns only the position, not the Filtro.
                Filtro opcion = opciones.get(position);
                navegarModelo(opcion);
            }
        });
        UtilApp.establecerScrollMode(seleccionList);
    }

    /**
     * Passes on three inherited filters (category, subcategory, clothing type) built from the chosen
     * option, then opens ModeloActivity. filtro.categoria and filtro.subcategoria must be non-null
     * or this throws.
     */
    private void navegarModelo(Filtro filtro) {
        // The base bundle is built first, and the keys below are added on top of it.
        Bundle datos = super.generarDatosBundleActivityTraspaso();
        // filtrosCategoriaHeredados is inherited and may be null here; creating it keeps the clear
        // and the adds below from failing.
        if (filtrosCategoriaHeredados == null) {
            filtrosCategoriaHeredados = new ArrayList<Filtro>();
        }
        // Each pick starts the list afresh, so that an earlier pick's filters don't go along.
        filtrosCategoriaHeredados.clear();
        // Se heredan los filtros de categoría, subcategoría y tipo de prenda seleccionados
        Filtro fCat = new Filtro();
        fCat.tipoFiltro = "Categoria";
        fCat.codigo = filtro.categoria.codigo;
        fCat.nombre = filtro.categoria.nombre;
        filtrosCategoriaHeredados.add(fCat);
        Filtro fSubCat = new Filtro();
        fSubCat.tipoFiltro = "SubCategoria";
        fSubCat.codigo = filtro.subcategoria.codigo;
        fSubCat.nombre = filtro.subcategoria.nombre;
        // The subcategory and type filters point back to the new fCat and fSubCat objects, not to
        // the chosen filter's own nested objects.
        fSubCat.categoria = fCat;
        filtrosCategoriaHeredados.add(fSubCat);
        Filtro fTipo = new Filtro();
        fTipo.tipoFiltro = "TipoPrenda";
        fTipo.codigo = filtro.codigo;
        fTipo.nombre = filtro.nombre;
        fTipo.categoria = fCat;
        fTipo.subcategoria = fSubCat;
        filtrosCategoriaHeredados.add(fTipo);
        datos.putParcelableArrayList("c_filtros_heredados", filtrosCategoriaHeredados);
        datos.putString("c_familia", filtro.codigo);
        TextView vNavMap = findViewById(R.id.incCabecera).findViewById(R.id.navMap);
        StringBuilder sbNavMap = new StringBuilder();
        // Builds the breadcrumb from the current header text plus this screen's position, e.g.
        // "Hombre" and posicionActualNavMap "Camisas" give "Hombre > Camisas"; with empty header
        // text the separator is skipped and only "Camisas" remains.
        sbNavMap.append(vNavMap.getText().toString());
        if (sbNavMap.length() > 0) {
            sbNavMap.append(" > ");
        }
        sbNavMap.append(posicionActualNavMap);
        // The chosen filter's name becomes the current position for the next screen.
        datos.putString("posicionActualNavMap", filtro.nombre);
        datos.putString("tituloNavMap", sbNavMap.toString());
        navegarNuevaPantalla(super.generarDatosBundle(ModeloActivity.class, datos));
    }

    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter() {
            mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count follows whatever list opciones holds when the ListView asks, so
            // reassigning the field in onStart needs no adapter update.
            return opciones.size();
        }

        @Override
        public Object getItem(int pos) {
            // Returns the position rather than the Filtro; callers needing the data must index
            // opciones themselves.
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when the ListView offers no recycled view; recycled rows
            // reuse the ViewHolder stored in the tag, avoiding a fresh findViewById per row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.itemlist_generico, null);
                holder.texto = convertView.findViewById(R.id.ilTexto);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.pos = pos;
            Filtro opc = opciones.get(pos);
            holder.texto.setText(opc.nombre);
            return convertView;
        }

        class ViewHolder {
            TextView texto;
            int pos;
        }
    }
}
