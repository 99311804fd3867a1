package eu.telnolio.mcommerce.ws;

import android.content.Context;
import android.util.Log;
import android.view.View;

import eu.telnolio.mcommerce.data.dto.IdiomaModel;
import eu.telnolio.mcommerce.util.UtilApp;

// Esta clase se encarga de lanzar la descarga del catalogo desde el WS
public class AccesoWS {

   /**
    * Only the most recent task is kept; each reload replaces it.
    */
   private DescargaWSTaskCatalogo descargaWSTaskCatalogo;


   /**
    * A null idiomaModel means a startup load. It leaves idiomaAPP null, which later sends
    * DescargaWSTaskCatalogo down the start-screen path.
    */
   public void recargarCatalogo(Context cxt, View holder, IdiomaModel idiomaModel){
     // idiomaModel se utiliza para los casos de inicio
      if(idiomaModel==null){
          idiomaModel = new IdiomaModel();
          idiomaModel.idiomaAPP=null;
          idiomaModel.idiomaBDD=UtilApp.getIdiomaBBDD(cxt);
         Log.v("ROLY.IDIOMA", "idioma BBDD "+ idiomaModel.idiomaBDD);
      }
      ejecutarLlamadaWS(cxt, holder, idiomaModel);
   }

   private void ejecutarLlamadaWS(Context cxt, View holder, IdiomaModel idiomaModel){
      descargaWSTaskCatalogo = new DescargaWSTaskCatalogo(cxt, holder, idiomaModel);
      // Si esta activo la carga local, reemplaza el inputStream
      Integer idCargaLocal = UtilApp.getCargaLocalInputInteger();
      // When a local raw resource id is configured, the task reads that stream instead of calling
      // the web service. If opening the resource fails, the error is logged and the remote
      // download runs as usual.
      if(idCargaLocal !=null) {
         try{
            descargaWSTaskCatalogo.setIStreamLocal(cxt.getResources().openRawResource(idCargaLocal));
         }catch (Exception e){
            Log.e("ROLY", e.toString());
         }
      }
      descargaWSTaskCatalogo.execute();
   }



}
