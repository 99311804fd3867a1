package eu.telnolio.mcommerce.viewmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.telnolio.mcommerce.app.ModeloActivity;
import eu.telnolio.mcommerce.data.db.AccesoDB;
import eu.telnolio.mcommerce.data.dto.Filtro;
import eu.telnolio.mcommerce.util.UtilApp;

import java.util.ArrayList;

/**
 * Filter state for one filter group on a ModeloActivity screen. The public fields are read and set
 * directly by other classes.
 */
public class FiltroViewModel {

    public Context cxt;
    public RecyclerView.Adapter filtroAdapter;
    public String tipoLista;
    public ArrayList<Filtro> filtros= new ArrayList<Filtro>();
    public ArrayList<Filtro> filtrosActivos= new ArrayList<Filtro>();
    public RecyclerView lista;
    public String tipoFiltro;
    public View vista;
    public boolean comprobarDesplegar = true;
    public String titulo;
    public View desplegable;

    // Handler para el hilo principal (UI)
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public FiltroViewModel() {
    }
    /**
     * cxt must be a ModeloActivity, because actualizar casts it to that type to refresh the UI.
     */
    public FiltroViewModel(Context cxt, String tipoFiltro, View layoutCompleto, String textoBoton, String tipoLista) {
        this.cxt = cxt;
        this.tipoFiltro=tipoFiltro;
        this.vista = layoutCompleto;
        this.titulo =  textoBoton;
        this.tipoLista = tipoLista;
    }
    // Método para actualizar la lista de filtros
    public void actualizar(ArrayList<Filtro> filtros) {
        // Actualizar la interfaz en el hilo principal
        mainHandler.post(() -> {
            // The shared list is refilled in place rather than reassigned, so anything holding a
            // reference to filtros sees the new contents. It changes on the main thread, where the
            // adapters read it; the handler applies successive updates in call order.
            this.filtros.clear();
            this.filtros.addAll(filtros);
            // Notificar que los datos han sido actualizados
             ((ModeloActivity)cxt).refrescarUI(this);
        });
    }


    /**
     * The AccesoDB query runs on the calling thread; only the list copy and the refresh are posted
     * to the main thread. A null or unrecognised tipoFiltro leaves the list unchanged.
     */
    public void recuperarListadoFiltrosDinamicos(String modelos){
        if(UtilApp.stringNoNula(tipoFiltro)){
            switch (tipoFiltro) {
                case "TipoPrenda":
                    actualizar(AccesoDB.recuperarFiltroTipoPrendas(cxt, modelos));
                    break;
                case "Genero":
                    actualizar(AccesoDB.recuperarFiltroGeneros(cxt, modelos));
                    break;

                case "Color":
                    actualizar(AccesoDB.recuperarFiltroColores(cxt, modelos));

                    break;
                case "ColorCombinado":
                    actualizar(AccesoDB.recuperarFiltroColoresCombinados(cxt, modelos));
                    break;
                case "Talla":
                    actualizar(AccesoDB.recuperarFiltroTallas(cxt, modelos));
                    break;
            }
        }
    }

}
