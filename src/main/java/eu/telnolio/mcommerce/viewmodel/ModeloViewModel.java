/*
 * Runs model-list queries for a ModeloActivity off the main thread and hands each result back on
 * it. Both methods submit the same DatabaseHelper query to one static single-thread executor, so
 * queries from every instance run one at a time, in the order they are submitted. The two methods
 * differ only in which activity callback receives the list.
 */
package eu.telnolio.mcommerce.viewmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import eu.telnolio.mcommerce.app.ModeloActivity;
import eu.telnolio.mcommerce.data.db.DatabaseHelper;
import eu.telnolio.mcommerce.data.dto.Filtro;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ModeloViewModel {

    // Handler para el hilo principal (UI)
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // ExecutorService para hilos en segundo plano
    private static ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * cxt must be a ModeloActivity, or the posted cast throws ClassCastException. The list is
     * built on the executor thread and is read on the main thread only after the post.
     */
    public void recuperarListadoModeloPorFiltroBuscador(Context cxt, ArrayList<Filtro> filtro, String ultimaBusqueda){
        executor.execute(() -> {
            List resultado =  DatabaseHelper.getDBHelper(cxt).recuperarListaModeloPorFiltro(cxt, filtro, ultimaBusqueda);
            mainHandler.post(() -> {
                ((ModeloActivity)cxt).actualizarModelos(resultado);
            });
        });
    }
    public void recuperarListadoModeloPorFiltroBuscadorParaTipoPrenda(Context cxt, ArrayList<Filtro> filtro, String ultimaBusqueda){
        executor.execute(() -> {
            List resultado =  DatabaseHelper.getDBHelper(cxt).recuperarListaModeloPorFiltro(cxt, filtro, ultimaBusqueda);
            mainHandler.post(() -> {
                ((ModeloActivity)cxt).cargarTipoPrenda(resultado);
            });
        });
    }
}
