package eu.telnolio.mcommerce.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.dto.Genero;
import eu.telnolio.mcommerce.util.UtilApp;

import java.util.List;

/**
 * Lists the genders from recuperarListaGeneros and opens ModeloActivity for the one tapped,
 * passing its code and a breadcrumb.
 */
public class GeneroActivity extends BaseActivity {

    private List<Genero> opciones;
    private ListView seleccionList;
    private MyAdapter myAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genero);
        super.onCreateBaseActivity(savedInstanceState);


        // Falls back to the gender section title only when tituloPantallaActual holds no text.
        if (!UtilApp.stringNoNula(tituloPantallaActual)){
            View cabecera = findViewById(R.id.incCabecera);
            TextView tvTitulo = cabecera.findViewById(R.id.cabeceraTitulo);

            if (tvTitulo != null)
                tvTitulo.setText(R.string.home_section_gender);
        }
    }

    @Override
    public void onStart(){
        super.onStart();

        // Reloaded on every start. The adapter reads this field directly, so it must be assigned
        // before setAdapter.
        opciones = recuperarListaGeneros(false);

        seleccionList = findViewById(R.id.seleccionPrincipal);
        myAdapter = new MyAdapter();
        seleccionList.setAdapter(myAdapter);

        // Añadimos la función onClick para realizar el cambio de actividad
        seleccionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list has no header views, so position indexes opciones directly.
                Genero dtoGenero = opciones.get(position);
                navegarModelo(dtoGenero) ;
            }
        });

        UtilApp.establecerScrollMode(seleccionList);

    }

    private void navegarModelo(Genero dtoGenero){


        Bundle bundleDatos = super.generarDatosBundleActivityTraspaso();
        bundleDatos.putString("c_genero", dtoGenero.code);

        View cabecera = findViewById(R.id.incCabecera);
        TextView tvTituloMap = cabecera.findViewById(R.id.navMap);
        bundleDatos.putString("posicionActualNavMap", dtoGenero.description);
        // The breadcrumb is the current navMap text plus the inherited posicionActualNavMap field.
        // For example, "A" and "B" give "A > B".
        bundleDatos.putString("tituloNavMap", tvTituloMap.getText() + " > " + posicionActualNavMap);
        navegarNuevaPantalla(generarDatosBundle(ModeloActivity.class, bundleDatos));
    }


    class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter() {
            mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return opciones.size();
        }

        /**
         * Returns the position, not the Genero, so callers must look the item up in opciones.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        // Este método se llama para obtener la vista de los datos del modelo
        public View getView(int position, View convertView, ViewGroup parent) {

            // Obtenemos el componente con el que trabajamos
            ViewHolder holder;

            // Obtenemos los datos con la clave/valor con la que estamos trabajando
            Genero dtoGenero = null;

            if (convertView == null) {
                // Pasa en la carga primera y cuando no genera nuevas instancias del elemento componente
                holder = new ViewHolder();

                // Obtenemos el layout y los componentes con los datos
                convertView = mInflater.inflate(
                        R.layout.itemlist_generico,
                        null);

                holder.texto = convertView.findViewById(R.id.ilTexto);
                convertView.setTag(holder);
            } else {
                // Inicializa el holder con los viewHolder previos cargados
                holder = (ViewHolder) convertView.getTag();
            }

            holder.pos = position;

            // Rows are reused, so the text is set on every call and not only when the row is
            // inflated.
            dtoGenero = opciones.get(position);

            holder.texto.setText(dtoGenero.description);

            return convertView;
        }

        // componente utilizado en el listview de cada linea de datos
        class ViewHolder {
            int pos;
            TextView texto;
        }
    }

}
