/*
 * Lists the catalogue families read from the database and, when one is tapped, opens
 * ModeloActivity for it with a longer breadcrumb. onCreate sets the layout and the default header
 * title. onStart reloads the list into opciones and binds a fresh adapter. The adapter's methods
 * read that field directly, so the rows always match the latest load. navegarModelo builds the
 * bundle for the next screen from the tapped item and the header's current path text.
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
import eu.telnolio.mcommerce.data.dto.Tipo;
import eu.telnolio.mcommerce.util.UtilApp;

import java.util.List;

public class PrendaActivity extends BaseActivity {

    private List<Tipo> 	   opciones;
    private ListView 		   seleccionList;
    private MyAdapter		   myAdapter;
    //=================================================================================================
    @Override
    public void onCreate (Bundle savedInstanceState) {
    //=================================================================================================
	    super.onCreate(savedInstanceState);

        //--- Inicializamos el layout ------------------
        setContentView(R.layout.activity_familia);

        // Runs after setContentView so the base setup can find views of this layout, such as the
        // header.
        onCreateBaseActivity(savedInstanceState);

        // The default family title is applied only when the base setup left no title for this
        // screen.
        if (!UtilApp.stringNoNula(tituloPantallaActual)) {
            View incCabecera = findViewById(R.id.incCabecera);
            TextView tituloCabecera = incCabecera.findViewById(R.id.cabeceraTitulo);
            if (tituloCabecera != null) {
                tituloCabecera.setText(R.string.cab_familia);
            }
        }

    }

    //=================================================================================================
    @Override
    public void onStart() {
    //=================================================================================================
        super.onStart();

        //--- Plantilla de visualizacion --------------------------------------------------------------------------------
        opciones = recuperarListaPrendas();
        // Loading and binding in onStart rather than onCreate means the families are read again
        // each time the screen becomes visible.
        seleccionList = findViewById(R.id.seleccionPrincipal);

        myAdapter = new MyAdapter();
        seleccionList.setAdapter (myAdapter);
        seleccionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View v, int position, long id) {
                // A list position maps to the same index in opciones, because getCount returns its
                // size and getView fills each row by that index.
                Tipo op = opciones.get(position);
                navegarModelo(op);
            }
        });

        // Ponemos el scroll
        UtilApp.establecerScrollMode(seleccionList);

    }

    //---------------------------------------------------------------------------------------------------------------------
    private void navegarModelo (Tipo familia) {
    //---------------------------------------------------------------------------------------------------------------------

        //--- Pantalla de navegacion ----------------------------------------------------------------------------------
        Bundle nuevoBundle = generarDatosBundleActivityTraspaso();
        // The family code is the value the next screen receives to filter its models by.
        nuevoBundle.putString("c_familia", familia.getCode());
        View incCabecera = findViewById(R.id.incCabecera);
        TextView superior = incCabecera.findViewById(R.id.navMap);
        StringBuilder tituloNavMap = new StringBuilder();
        tituloNavMap.append(superior.getText().toString());
        // The separator is added only when the header already shows a path. For example, a header
        // reading "Mujer" with no current position gives "Mujer > " followed by the default family
        // title, while an empty header gives just that title.
        if (tituloNavMap.length() > 0) tituloNavMap.append(" > ");
        tituloNavMap.append(UtilApp.stringNoNula(posicionActualNavMap) ? posicionActualNavMap : getString(R.string.cab_familia));
        // The tapped family's description becomes the label that the next screen appends to the
        // breadcrumb when it navigates further.
        nuevoBundle.putString("posicionActualNavMap",   familia.getDescription());
        nuevoBundle.putString("tituloNavMap",             tituloNavMap.toString());
        navegarNuevaPantalla(generarDatosBundle(ModeloActivity.class, nuevoBundle));
    }

    // Las familias del catálogo (tabla families)
    private List<Tipo> recuperarListaPrendas() {
        // Reads the families straight from the database helper on the calling thread each time the
        // list is rebuilt.
        return AccesoDB.getDBHelper(this).recuperarListaFamilia();
    }

    /**
     * Adapter over opciones that uses a view holder stored in each row's tag, so rows can be
     * reused while scrolling.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public MyAdapter () {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount () {
            return opciones.size();
        }

        /**
         * Returns the position itself rather than the Tipo; code that needs the item reads
         * opciones, as the click listener does.
         */
        public Object getItem (int position) {
            return position;
        }

        public long getItemId (int position) {
            return position;
        }

        //---------------------------------------------------------------------------------------------------------------------
        public View getView (int position, View convertView, ViewGroup parent) {
        //---------------------------------------------------------------------------------------------------------------------
            ViewHolder holder;
            // A recycled view already carries its holder in its tag, so inflation and view lookup
            // only happen for new rows.
            if (convertView == null) {
                holder = new ViewHolder();

                // Inflated with a null parent, so layout parameters declared on the row's root
                // element are not applied.
                convertView = mInflater.inflate(R.layout.itemlist_generico, null);

                holder.texto = convertView.findViewById(R.id.ilTexto);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            //--- Cargamos los valores en la vista -----------------------------------------------------------------------------
            holder.pos = position;

            // The row shows the text returned by the Tipo's toString.
            Object valor = opciones.get(holder.pos);

            //--- Textual -------------------------------------------------------------------------------------------------------
            holder.texto.setText(valor.toString());

            return (convertView);
        }

        class ViewHolder {
            int pos;
            TextView  texto;
        }

    }
}
