/*
 * Sends one REST request per instance and routes its result to the screen that created it. A
 * constructor stores that call's arguments in fields, then iniciarLlamada sets the method name,
 * bearer token and language and, if the device is online, realizarLlamada builds the Retrofit call
 * for that method. resultadoLlamadaRest queues it, records its timing and passes a non-empty body
 * to exitoLlamada or any error text to falloLlamada. Both handlers pick their branch from the same
 * method string. exitoLlamada casts the context to the activity that branch needs and calls back
 * into it. falloLlamada shows an error or stays silent depending on the method, and reports every
 * failure to Crashlytics.
 */
package eu.telnolio.mcommerce.retrofit;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.app.BaseActivity;
import eu.telnolio.mcommerce.app.CarritoActivity;
import eu.telnolio.mcommerce.app.ModeloDetalleActivity;
import eu.telnolio.mcommerce.app.Pago1Activity;
import eu.telnolio.mcommerce.app.Pago2Activity;
import eu.telnolio.mcommerce.app.PedidoFavoritoActivity;
import eu.telnolio.mcommerce.app.SplashScreenActivity;
import eu.telnolio.mcommerce.data.dto.Almacen;
import eu.telnolio.mcommerce.data.dto.CantidadesPrecios;
import eu.telnolio.mcommerce.data.dto.Carrito;
import eu.telnolio.mcommerce.data.dto.DatosContacto;
import eu.telnolio.mcommerce.data.dto.Direcciones;
import eu.telnolio.mcommerce.data.dto.EnviarAddCarritoREST;
import eu.telnolio.mcommerce.data.dto.Favorito;
import eu.telnolio.mcommerce.data.dto.LoginREST;
import eu.telnolio.mcommerce.data.dto.MensajeInicio;
import eu.telnolio.mcommerce.data.dto.PrimitivasREST;
import eu.telnolio.mcommerce.data.dto.RespuestaAddCarritoREST;
import eu.telnolio.mcommerce.data.dto.TiemposWS;
import eu.telnolio.mcommerce.data.dto.TiposPago;
import eu.telnolio.mcommerce.data.dto.Usuario;
import eu.telnolio.mcommerce.util.UtilApp;
import eu.telnolio.mcommerce.ws.DescargaWSTaskCatalogo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RESTLlamadaRespuesta {
    /**
     * The context that started the call; it is cast to a concrete activity both when the call
     * starts and when the result is delivered, so it must be the activity each method's branch
     * expects.
     */
    private Context cxt;
    /**
     * Holds the last response body; exitoLlamada receives it as a parameter with the same name.
     */
    private List<Object> objeto;
    /**
     * metodo selects the branch in realizarLlamada, exitoLlamada and falloLlamada. It is compared
     * with equals against the METODO_ constants, so a string matching none of them sends no
     * request.
     */
    private String metodo, token, idfavorder;
    /**
     * Only one of these two is set: splashActividad for StartMessage and Cdn, actividad for every
     * other method.
     */
    private BaseActivity actividad = null;
    private SplashScreenActivity splashActividad = null;
    /**
     * Set only by the first constructor. When present, falloLlamada stores the error text here
     * instead of showing any message.
     */
    private DescargaWSTaskCatalogo descargaCatalogo;
    /**
     * Method names compared against metodo; each one selects one request in realizarLlamada and
     * one branch in each result handler.
     */
    public final static String METODO_MENSAJE_INICIO = "StartMessage";
    public final static String METODO_BASIC_PARAMS = "GetBasicParams";
    public final static String METODO_LOGIN = "Login";
    public static final String METODO_CDN = "Cdn";
    public final static String METODO_STOCK_PRODUCTOS = "GetProductStock";
    public final static String METODO_BORRAR_ITEM_CARRITO = "DelShoppingCartProduct";
    public final static String METODO_ADD_CARRITO = "AddShoppingCart";
    public final static String METODO_CARRITO = "GetShoppingCart";
    public final static String METODO_DATOS_CONTACTO = "GetContactInfo";
    public final static String METODO_BORRAR_CARRITO = "ClearShoppingCart";
    public final static String METODO_PRECIOS = "GetPricesGrouped";
    public final static String METODO_DIRECCIONES = "GetAddresses";
    public final static String METODO_TIPOS_PAGO = "PaymentTypes";
    public final static String METODO_ACTUALIZAR_CARRITO = "UpdateShoppingCart";
    public final static String METODO_TPV = "paymentTPV";
    public final static String METODO_CONFIRMAR_CARRITO = "ConfirmShoppingCart";
    public final static String METODO_FINISH_PAYPAL = "FinishPayPal";
    public final static String METODO_CONDICIONES_VENTA = "ConditionsSale_PDF";
    public final static String METODO_PEDIDO_FAVORITO = "GetFavCart";
    public final static String METODO_PEDIDO_FAVORITO_ADD = "AddFavCart";
    public final static String METODO_PEDIDO_FAVORITO_ADD_TO_CART = "LoadFavCart";
    public final static String METODO_PEDIDO_FAVORITO_DELETE = "DelFavCart";
    public final static String METODO_PEDIDO_FAVORITO_NOMBRE = "ChangeNameFavOrder";
    /**
     * Used only by Login; if a constructor leaves it null, realizarLlamada loads the stored user.
     * exitoLlamada writes the returned token into it.
     */
    private Usuario usuario;
    private Bundle bundle;
    /**
     * Index of the list row the call acts on; it is passed back unchanged to the activity so that
     * it can update that row.
     */
    private int posicion;
    private boolean isnewcart;

    /**
     * Several fields are reused across methods. modelCode and isOutlet also carry the PayPal order
     * and payer ids for FinishPayPal, item carries the favourite id for DelFavCart, and string
     * carries the payment kind for ConfirmShoppingCart.
     */
    private String modelCode, isOutlet, item, almacen, lang, string;
    private int cantidad;
    private Double precio;
    private boolean outlet, isSample;
    private String color,platform;
    /**
     * Checkout fields sent by UpdateShoppingCart; newName is the new title for ChangeNameFavOrder.
     */
    private String storePickUp,deliveryAddress,invoiceAddress,comments,reference,agencyName,paymentCode,newName;
    private float grossAmount;

    private String producto;
    public static final String PLATFORM_ANDROID = "A";

    /**
     * Timing entries for calls made by this instance; one is added before each request and
     * removed, after recording its duration, when a response with the same method name arrives.
     */
    private ArrayList<TiemposWS> tiemposWS = new ArrayList<TiemposWS>();

    /**
     * Lines sent as the body of AddShoppingCart.
     */
    private ArrayList<EnviarAddCarritoREST> enviarAddCarritoRESTS;

    /**
     * Used by the catalogue download, so failures are written to that task rather than shown to
     * the user.
     */
    public RESTLlamadaRespuesta(Context cxt, String metodo, DescargaWSTaskCatalogo descargaCatalogo){
        this.descargaCatalogo = descargaCatalogo;
        // Every constructor must assign its own fields before calling iniciarLlamada, because it
        // sends the request right away.
        iniciarLlamada(cxt, metodo);
    }

    public RESTLlamadaRespuesta(Context cxt, String metodo){

        iniciarLlamada(cxt, metodo);
    }

    /**
     * Login constructor: the bundle is handed back unchanged to loginOK on success.
     */
    public RESTLlamadaRespuesta(Context cxt, String metodo, Usuario usuario,Bundle bundle){

        this.usuario = usuario;
        this.bundle = bundle;
        iniciarLlamada(cxt, metodo);
    }

    /**
     * Used for GetPricesGrouped and, with the order and payer ids in these two slots, for
     * FinishPayPal.
     */
    public RESTLlamadaRespuesta(Context cxt, String metodo, String modelCode, String isOutlet){

        this.modelCode = modelCode;
        this.isOutlet = isOutlet;
        iniciarLlamada(cxt, metodo);
    }

    /**
     * Stock query; outlet is sent as a boolean here, while the prices call sends isOutlet as a
     * string.
     */
    public RESTLlamadaRespuesta(Context cxt, String metodo, String modelCode, boolean outlet, String color){

        this.modelCode = modelCode;
        this.outlet = outlet;
        this.color = color;
        iniciarLlamada(cxt, metodo);
    }

    /**
     * AddShoppingCart constructor; the list is sent as the request body.
     */
    public RESTLlamadaRespuesta(Context cxt, String metodo, ArrayList<EnviarAddCarritoREST> addCarritoRESTS){

        this.enviarAddCarritoRESTS = addCarritoRESTS;
        iniciarLlamada(cxt, metodo);
    }

    /**
     * Used for DelShoppingCartProduct and DelFavCart; both send item as the id and give posicion
     * back on success.
     */
    public RESTLlamadaRespuesta(Context cxt, String metodo, String item, int posicion){

        this.item = item;
        this.posicion = posicion;
        iniciarLlamada(cxt, metodo);
    }

    /**
     * Used for AddFavCart, whose name travels in string, and for ConfirmShoppingCart, whose
     * success branch compares string with "paymentByPayPal", so confirmation must be created
     * through this constructor.
     */
    public RESTLlamadaRespuesta(Context cxt, String metodo, String string){

        this.string = string;
        iniciarLlamada(cxt, metodo);
    }

    /**
     * ChangeNameFavOrder constructor: the second string is stored in newName, not in string, and
     * is handed back to nombreCambiado on success.
     */
    public RESTLlamadaRespuesta(Context cxt, String metodo,String idfavorder,String string, int posicion){

        this.idfavorder = idfavorder;
        this.newName = string;
        this.posicion = posicion;
        iniciarLlamada(cxt, metodo);
    }

    /**
     * UpdateShoppingCart constructor: isSample, grossAmount and platform get fixed values here
     * rather than coming from the caller.
     */
    public RESTLlamadaRespuesta(Context cxt, String metodo, String storePickUp, String deliveryAddress,String invoiceAddress, String comments,String reference,String agencyName, String paymentCode){

        this.storePickUp = storePickUp;
        this.isSample = false;
        this.deliveryAddress = deliveryAddress;
        this.invoiceAddress = invoiceAddress;
        this.comments = comments;
        this.reference = reference;
        this.agencyName = agencyName;
        this.grossAmount = 0;
        this.platform = PLATFORM_ANDROID;
        this.paymentCode = paymentCode;
        iniciarLlamada(cxt, metodo);
    }

    /**
     * LoadFavCart constructor: the cart id goes into idfavorder, the same field the rename call
     * uses.
     */
    public RESTLlamadaRespuesta(Context cxt, String metodo, String idcarrito,boolean isnewcart,int position){

        this.idfavorder = idcarrito;
        this.isnewcart = isnewcart;
        this.posicion = position;
        iniciarLlamada(cxt, metodo);
    }


    // Shared setup for every constructor; launches the call if the device is online
    public void iniciarLlamada(Context cxt, String metodo) {
        this.cxt = cxt;
        this.metodo = metodo;
        // Every request that needs authentication sends this header value, built from the token
        // saved for the current user.
        this.token = "Bearer " + UtilApp.getTokenUsuario(cxt);
        this.lang = UtilApp.getIdiomaBBDD(cxt);

        Log.v("ROLY.REST", " metodo "+metodo+" lang "+lang);
        // Casting here means that a context of the wrong activity type throws ClassCastException
        // from the constructor itself, before any request is made.
        if (metodo.equals(RESTLlamadaRespuesta.METODO_MENSAJE_INICIO) || metodo.equals(RESTLlamadaRespuesta.METODO_CDN)) {
            splashActividad = (SplashScreenActivity) cxt;

        } else  {
            actividad = (BaseActivity) cxt;
        }

        // When offline, no request is built and the failure path runs with the no-connection text;
        // for Login, falloLlamada recognises that text and shows it in the login dialog.
        if (UtilApp.isOnline(cxt)) {
            realizarLlamada();
        } else {
            falloLlamada(cxt.getString(R.string.txt_sin_conexion));
        }


    }

    /**
     * Builds the typed Call for the current method and hands it to resultadoLlamadaRest. Any
     * exception thrown while building it is turned into a failure with the exception text.
     */
    private void realizarLlamada() {
        try {
            // Starts timing before the request; the callback finds this entry again by method
            // name.
            tiemposWS.add(new TiemposWS(cxt, metodo));
            RetrofitService service = RetrofitClient.getRetrofitInstance().create(RetrofitService.class);

            if (metodo.equals(RESTLlamadaRespuesta.METODO_MENSAJE_INICIO)) {
                Call<List<MensajeInicio>> resultado = service.getMensajeInicio(lang);
                resultadoLlamadaRest(resultado);

            } else if (metodo.equals(RESTLlamadaRespuesta.METODO_BASIC_PARAMS)) {
                Call<List<PrimitivasREST>> resultado = service.getBasicParams(token);
                resultadoLlamadaRest(resultado);

            } else if (metodo.equals(RESTLlamadaRespuesta.METODO_LOGIN)) {
                // A caller that passes no user logs in again with the stored credentials.
                if (usuario == null) {
                    usuario = UtilApp.getUsuarioCompleto(cxt);
                }
                Log.v("ROLY.REST", usuario.usuario);
                Call<List<LoginREST>> resultado = service.getLogin(usuario.usuario, usuario.password);
                resultadoLlamadaRest(resultado);

            } else if (metodo.equals(RESTLlamadaRespuesta.METODO_CDN)) {
                Call<List<PrimitivasREST>> resultado = service.getCdn();
                resultadoLlamadaRest(resultado);

            } else if (metodo.equals(RESTLlamadaRespuesta.METODO_STOCK_PRODUCTOS)) {
                Log.v("ROLY.REST", " metodo  "+metodo+" modelCode "+modelCode+" outlet "+outlet+" color "+color );
                Call<List<Almacen>> resultado = service.getProductsStock(token, modelCode, outlet, color,lang);
                resultadoLlamadaRest(resultado);

            } else if (metodo.equals(RESTLlamadaRespuesta.METODO_BORRAR_ITEM_CARRITO)) {
                Log.v("ROLY.REST", " metodo  "+metodo+" product line "+item+" posicion "+posicion );
                Call<List<PrimitivasREST>> resultado = service.delShoppingCartProduct(token, item);
                resultadoLlamadaRest(resultado);

            } else if (metodo.equals(RESTLlamadaRespuesta.METODO_ADD_CARRITO)) {

                // The response list holds RespuestaAddCarritoREST objects, whose haserror flag
                // exitoLlamada checks.
                Call<List<RespuestaAddCarritoREST>> resultado = service.addShoppingCart(token, enviarAddCarritoRESTS);
                resultadoLlamadaRest(resultado);
            }
            else if (metodo.equals(RESTLlamadaRespuesta.METODO_CARRITO)) {

                Call<List<Carrito>> resultado = service.getCarrito(token, lang);
                resultadoLlamadaRest(resultado);

            } else if (metodo.equals(RESTLlamadaRespuesta.METODO_DATOS_CONTACTO)) {

                Call<List<DatosContacto>> resultado = service.getDatosContacto(token);
                resultadoLlamadaRest(resultado);

            }   else if (metodo.equals(RESTLlamadaRespuesta.METODO_PRECIOS)) {
                Log.v("ROLY.REST"," metodo  "+metodo+" modelCode "+modelCode+" isOutlet "+isOutlet );
                Call<List<CantidadesPrecios>> resultado = service.getPricesGrouped(token,modelCode,isOutlet);
                resultadoLlamadaRest(resultado);

            }  else if (metodo.equals(RESTLlamadaRespuesta.METODO_DIRECCIONES)) {
                Call<List<Direcciones>> resultado = service.getAddresses(token);
                resultadoLlamadaRest(resultado);

            } else if (metodo.equals(RESTLlamadaRespuesta.METODO_TIPOS_PAGO)) {
                Call<List<TiposPago>> resultado = service.getPaymentTypes(token);
                resultadoLlamadaRest(resultado);

            } else if (metodo.equals(RESTLlamadaRespuesta.METODO_ACTUALIZAR_CARRITO)) {
                Log.v("ROLY.REST", " metodo  "+metodo+" storePickUp "+storePickUp+" isSample "+isSample+" deliveryAddress "+deliveryAddress+" invoiceAddress "+invoiceAddress+" comments "+comments+" reference "+reference+" lang "+lang+" agencyName "+agencyName+" grossAmount "+grossAmount+" platform "+platform+" paymentCode "+paymentCode);
                Call<List<PrimitivasREST>> resultado = service.updateShoppingCart(token,storePickUp,isSample,deliveryAddress,invoiceAddress, comments, reference,lang,agencyName,grossAmount, platform,paymentCode);
                resultadoLlamadaRest(resultado);

            } else if (metodo.equals(RESTLlamadaRespuesta.METODO_TPV)) {
                Log.v("ROLY.REST", " metodo  "+metodo );
                Call<List<PrimitivasREST>> resultado = service.paymentTPV(token);
                resultadoLlamadaRest(resultado);

            } else if (metodo.equals(RESTLlamadaRespuesta.METODO_CONDICIONES_VENTA)) {
                Log.v("ROLY.REST", " metodo  "+metodo+" lang "+lang );
                Call<List<PrimitivasREST>> resultado = service.getConditionsSale(lang);
                resultadoLlamadaRest(resultado);


            } else if (metodo.equals(RESTLlamadaRespuesta.METODO_CONFIRMAR_CARRITO)) {

                Call<List<PrimitivasREST>> resultado = service.confirmShoppingCart(token,lang);
                resultadoLlamadaRest(resultado);

            }   else if (metodo.equals(RESTLlamadaRespuesta.METODO_FINISH_PAYPAL)) {
                // FinishPayPal reuses the modelCode and isOutlet fields for the order id and payer
                // id.
                Log.v("ROLY.REST", " metodo  "+metodo+" orderID "+modelCode+" payerID "+isOutlet );
                Call<List<PrimitivasREST>> resultado = service.finishPayWithPayPal(token, modelCode,isOutlet);
                resultadoLlamadaRest(resultado);

            }  else if (metodo.equals(RESTLlamadaRespuesta.METODO_BORRAR_CARRITO)) {

                Call<List<PrimitivasREST>> resultado = service.clearShoppingCart(token);
                resultadoLlamadaRest(resultado);
            }
            else if (metodo.equals(RESTLlamadaRespuesta.METODO_PEDIDO_FAVORITO)) {

                Call<List<Favorito>> resultado = service.getFavCart(token,lang);
                resultadoLlamadaRest(resultado);
            }
            else if (metodo.equals(RESTLlamadaRespuesta.METODO_PEDIDO_FAVORITO_ADD)) {

                Call<List<PrimitivasREST>> resultado = service.addfavcart(token,string);
                resultadoLlamadaRest(resultado);
            }
            else if (metodo.equals(RESTLlamadaRespuesta.METODO_PEDIDO_FAVORITO_ADD_TO_CART)) {

                // The last argument is a fixed literal sent with every request of this kind.
                Call<List<PrimitivasREST>> resultado = service.loadFavCart(token,idfavorder,isnewcart, "roly");
                resultadoLlamadaRest(resultado);
            }
            else if (metodo.equals(RESTLlamadaRespuesta.METODO_PEDIDO_FAVORITO_DELETE)) {

                Call<List<PrimitivasREST>> resultado = service.delFavCart(token,item);
                resultadoLlamadaRest(resultado);

            }else if (metodo.equals(RESTLlamadaRespuesta.METODO_PEDIDO_FAVORITO_NOMBRE)) {
                Log.v("ROLY.REST", " metodo  "+metodo+" newName "+newName+" id "+idfavorder );
                Call<List<PrimitivasREST>> resultado = service.changeNameFavOrder(token,newName,idfavorder);
                resultadoLlamadaRest(resultado);

            }


        }catch (Exception e) {

            // Catches failures such as a null field used above, for example usuario.usuario when
            // no stored user exists, and routes them through the normal error path.
            Log.v("ROLY.REST", "realizarLlamada "+e.toString());
            falloLlamada(e.toString());
        }
    }

    /**
     * The call arrives raw and is enqueued with a List<Object> callback, so each body element
     * keeps the DTO type that the call declared. exitoLlamada relies on that when it casts element
     * 0.
     */
    public void resultadoLlamadaRest(Call call){
        call.enqueue(new Callback<List<Object>>() {

            public void onResponse(Call<List<Object>> call, Response<List<Object>> response) {

                // Stops and removes every timing entry for this method, so a second request on the
                // same instance with the same method would also close any entry still open.
                Iterator<TiemposWS> iterator = tiemposWS.iterator();
                while (iterator.hasNext()){
                    TiemposWS tiempo = iterator.next();
                    if(tiempo.metodo.equals(metodo)){
                        tiempo.duracion();
                        iterator.remove();

                    }
                }
                // A 2xx response with a null body falls through to the errorBody branch; if
                // errorBody is also null, neither handler runs and the screen gets no callback.
                if(response.body() != null ) {
                    Log.v("ROLY.REST", "Resultado llamada correcta: metodo  "+metodo + " respuesta correcta ");

                    objeto = response.body();
                    // A body that is present but empty counts as a failure with "ERROR", so that
                    // exitoLlamada can read element 0; favourites take the whole list, even empty.
                    if (objeto!=null && (objeto.size()>0 || metodo.equals(METODO_PEDIDO_FAVORITO))){
                        exitoLlamada(objeto);
                    } else {
                        falloLlamada("ERROR");
                    }


                } else {
                    // errorBody()
                    if (response.errorBody()!=null) {
                        try {
                            Log.v("ROLY.REST", "Resultado llamada erronea: code " + response.code());
                            // The error text is the server's body followed directly by the status
                            // code, for example "Unauthorized" and 401 give "Unauthorized401".
                            // falloLlamada later looks for "401" in this text.
                            String errorBody = response.errorBody().string();
                            errorBody = errorBody + response.code();
                            if (metodo.equals(METODO_LOGIN)) {
                                // For Login, a 400 replaces the body with the fixed text that
                                // falloLlamada matches to show the localized bad-login dialog.
                                if (response.code() == 400) {
                                    errorBody = "Invalid user or password";
                                }
                            }

                            falloLlamada(errorBody);
                        }catch (IOException e) {
                            Log.v("ROLY.REST", "IOException " + e.toString());
                            falloLlamada(e.toString());
                        }
                    }

                }
            }

            // Network errors, timeouts and body conversion errors arrive here instead of
            // onResponse.
            public void onFailure(Call<List<Object>> call, Throwable t) {
                Log.v("ROLY.REST", "onFailure " + t.getMessage()  );
                // Some throwables have a null message, so their toString is used so that
                // falloLlamada always receives a non-null string.
                falloLlamada(t.getMessage() != null ? t.getMessage() : t.toString());
            }
        });
    }

    /**
     * Called only with a non-empty list, but GetFavCart's may be empty. Each branch casts element 0
     * to its method's DTO and the context to its expected activity, so any other type throws
     * ClassCastException.
     */
    private void exitoLlamada(List<Object> objeto)  {

        if (metodo.equals(RESTLlamadaRespuesta.METODO_MENSAJE_INICIO)) {
            MensajeInicio mensaje = (MensajeInicio) objeto.get(0);
            Log.v("ROLY.REST",""+mensaje.updatecatalog);
            // The catalogue update time from the server is saved before the splash screen shows
            // the message.
            UtilApp.actualizarHoraUltimaActualizacionRoly(cxt, mensaje.updatecatalog);
            splashActividad.mostrarMensajeinicio(mensaje);

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_BASIC_PARAMS)) {

            PrimitivasREST basic = (PrimitivasREST) objeto.get(0);
            actividad.mostrarMoneda(basic.currency);
            Log.v("ROLY.REST", "basic.shippingcost_0 " + basic.shippingcost_0);

            UtilApp.guardarShippingCost0(cxt,  basic.shippingcost_0);

        }  else if (metodo.equals(RESTLlamadaRespuesta.METODO_LOGIN)) {

            // Only the first element is read; any further elements in the list are ignored.
            LoginREST loginREST = (LoginREST) objeto.get(0);

            Log.v("ROLY.REST", " login OK ");
            // The token is copied into the user object before loginOK, so the activity receives it
            // already filled in.
            usuario.token = loginREST.token;
            actividad.loginOK(usuario,bundle);
            actividad.recuperarItemsCarrito(loginREST.itemsCarrito);

            // Stored favourites are cleared before the server's list is restored, so the result
            // holds only the favourites returned by this login.
            UtilApp.borrarItemsFavoritos(cxt);
            actividad.recuperarItemsFavoritos(loginREST.itemsFavoritos);

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_CDN)) {

            PrimitivasREST basic = (PrimitivasREST) objeto.get(0);
            splashActividad.leerCdn(basic.cdn);

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_STOCK_PRODUCTOS)) {

            // Stock results go to the add-to-cart helper of whichever screen asked; any other
            // activity gets nothing.
            if (cxt instanceof ModeloDetalleActivity) {
                ((ModeloDetalleActivity)cxt).addCarritoBehaviour.leerDatosRest(objeto);

            } else if (cxt instanceof CarritoActivity) {
               ((CarritoActivity) cxt).addCarritoBehaviour.leerDatosRest(objeto);
            }

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_BORRAR_ITEM_CARRITO)) {

            // Several methods answer with a single Boolean flag; a null or false flag goes to the
            // failure path as "ERROR", which for this method ends in the generic error dialog.
            PrimitivasREST response = (PrimitivasREST) objeto.get(0);
            Log.v("ROLY.REST", metodo+" "+this.metodo+ " respuesta "+response.response);

            if (response.response == null || !response.response) {
                falloLlamada("ERROR");
            } else if (cxt instanceof CarritoActivity) {
                ((CarritoActivity) cxt).elementoCarritoBorrado(posicion);
            }

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_ADD_CARRITO)) {

            RespuestaAddCarritoREST carritoREST = (RespuestaAddCarritoREST) objeto.get(0);
            // A server-reported error goes to falloLlamada, which also hides the add-to-cart popup
            // on the calling screen.
            if (carritoREST.haserror){
                falloLlamada("ERROR");

            } else {
                if (cxt instanceof ModeloDetalleActivity) {
                ((ModeloDetalleActivity)cxt).addCarritoBehaviour.carritoAnyadido();

                } else if (cxt instanceof CarritoActivity) {
                    ((CarritoActivity)cxt).addCarritoBehaviour.carritoAnyadido();
                    }
                }

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_CARRITO)) {

            // The log line reads the size of both lists, so a cart with either list null throws
            // here.
            Carrito carrito = (Carrito) objeto.get(0);
            Log.v("ROLY.REST", metodo+" "+this.metodo+ " carrito "+carrito.code+" desglossed "+carrito.desglossedShippingCosts.size() +" detalles "+carrito.carritoDetalles.size());
            if (cxt instanceof CarritoActivity) {
                ((CarritoActivity) cxt).mostrarCarrito(carrito);
            } else if (cxt instanceof Pago2Activity) {
                ((Pago2Activity) cxt).mostrarCarrito(carrito);
            }

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_DATOS_CONTACTO)) {

            DatosContacto datosContacto = (DatosContacto) objeto.get(0);
            // Contact data is delivered only to CarritoActivity; a different context throws
            // ClassCastException.
            CarritoActivity activity = (CarritoActivity)cxt;
            Log.v("ROLY.REST", metodo+" "+this.metodo+ " nombre comercial "+datosContacto.nameComercial );
            activity.leerDatosContacto(datosContacto);

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_BORRAR_CARRITO)) {

            PrimitivasREST response = (PrimitivasREST) objeto.get(0);
            Log.v("ROLY.REST", metodo+" "+this.metodo+ " respuesta "+response.response);

            if (response.response == null || !response.response) {
                falloLlamada("ERROR");
            } else {
                CarritoActivity activity = (CarritoActivity)cxt;
                activity.carritoBorrado();
            }

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_ACTUALIZAR_CARRITO)) {

            PrimitivasREST response = (PrimitivasREST) objeto.get(0);
            Log.v("ROLY.REST", metodo+" "+this.metodo+ " respuesta "+response.response);

            // On success the cart update is the step before payment, so Pago1Activity moves on to
            // it.
            if (response.response == null || !response.response) {
                falloLlamada("ERROR");
            } else {
                Pago1Activity activity = (Pago1Activity)cxt;
                activity.navegarPago();
            }

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_PRECIOS)) {
            // Only the grouped list inside the first element goes to the detail screen, passed as
            // a raw ArrayList.
            CantidadesPrecios cantidadesPrecios = (CantidadesPrecios) objeto.get(0);
            if (cxt instanceof ModeloDetalleActivity) {
                ((ModeloDetalleActivity) cxt).leerPreciosREST((ArrayList) cantidadesPrecios.cantidadPrecios);
            }

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_DIRECCIONES)) {

            Direcciones direcciones = (Direcciones) objeto.get(0);
            Pago1Activity activity = (Pago1Activity)cxt;
            activity.cargarDirecciones(direcciones);

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_TIPOS_PAGO)) {

            TiposPago tiposPago = (TiposPago) objeto.get(0);
            Pago1Activity activity = (Pago1Activity)cxt;
            activity.cargarTiposPago(tiposPago.tipoPago);

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_TPV)) {
            PrimitivasREST response = (PrimitivasREST) objeto.get(0);

            // A missing script, or one containing "ERROR", counts as failure; otherwise the script
            // is handed to the next payment step.
            if (!UtilApp.stringNoNula(response.script) || response.script.contains("ERROR")) {
                falloLlamada("ERROR");
            } else {
                Pago2Activity activity = (Pago2Activity) cxt;
                activity.navegarPaso3(response.script);
            }

        }  else if (metodo.equals(RESTLlamadaRespuesta.METODO_CONDICIONES_VENTA)) {

            PrimitivasREST response = (PrimitivasREST) objeto.get(0);

            // When the route is missing or contains "ERROR", nothing happens and the activity's
            // pdf field keeps its previous value.
            if (!UtilApp.stringNoNula(response.ruta) || response.ruta.contains("ERROR")) {

            } else {
                Pago2Activity activity = (Pago2Activity) cxt;
                activity.pdf = response.ruta;
            }

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_CONFIRMAR_CARRITO)) {

            PrimitivasREST response = (PrimitivasREST) objeto.get(0);
            Pago2Activity activity = (Pago2Activity) cxt;
            Log.v("ROLY.REST", metodo+" "+this.metodo+ " result "+response.result);
            // Every failure path here calls navegarPaso4 with "01", and the non-PayPal success
            // calls it with "00"; the PayPal success opens PayPal with the order id instead.
            if (response.result == null || response.result.contains("ERROR")) {
                activity.navegarPaso4("01");
            } else {
                // The PayPal path also needs an order with a non-empty id; without one it takes
                // the same "01" path as a failed confirmation.
                if (string.equals("paymentByPayPal")){

                    if (response.orderPayPal == null || !UtilApp.stringNoNula(response.orderPayPal.id)) {
                        activity.navegarPaso4("01");
            } else {
                        activity.lanzarPayPal(response.orderPayPal.id);
                    }
                } else {
                    activity.navegarPaso4("00");
                }
            }

        }  else if (metodo.equals(RESTLlamadaRespuesta.METODO_FINISH_PAYPAL)) {

            PrimitivasREST response = (PrimitivasREST) objeto.get(0);
            Pago2Activity activity = (Pago2Activity) cxt;

            // The error flag decides between the same two codes that the confirmation step uses.
            if (response.error) {
                activity.navegarPaso4("01");
            } else {
                activity.navegarPaso4("00");
            }

        }
        else if (metodo.equals(METODO_PEDIDO_FAVORITO)) {
            // The only branch that takes the whole list, which may be empty, without reading
            // element 0.
            PedidoFavoritoActivity pedidoFavoritoActivity = (PedidoFavoritoActivity)cxt;
            pedidoFavoritoActivity.mostrarFavoritos(objeto);
        }

        else if (metodo.equals(METODO_PEDIDO_FAVORITO_ADD)) {
            PrimitivasREST basic = (PrimitivasREST) objeto.get(0);
            Log.v("ROLY.REST", metodo+" " + this.metodo + " respuesta " + basic.response);

            if (basic.response==null || !basic.response) {
                falloLlamada("ERROR");
            } else {
                CarritoActivity activity = (CarritoActivity) cxt;
                activity.mostrarDialogConfirmacion();

            }
        }
        else if (metodo.equals(METODO_PEDIDO_FAVORITO_ADD_TO_CART)) {
            // On success the row position and the new-cart flag chosen by the user go back to the
            // favourites screen.
            PrimitivasREST basic = (PrimitivasREST) objeto.get(0);

            if (basic.response==null || !basic.response) {
                falloLlamada("ERROR");
            } else {
                PedidoFavoritoActivity activity = (PedidoFavoritoActivity) cxt;
                activity.mostrarDialogAdded(posicion,isnewcart);

            }
        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_PEDIDO_FAVORITO_DELETE)) {
            PrimitivasREST basic = (PrimitivasREST) objeto.get(0);
            if (basic.response==null || !basic.response) {
                falloLlamada("ERROR");
            } else {
                PedidoFavoritoActivity activity = (PedidoFavoritoActivity) cxt;
                activity.mostrarDialog_deleted(posicion);
            }

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_PEDIDO_FAVORITO_NOMBRE)) {

            PrimitivasREST basic = (PrimitivasREST) objeto.get(0);
            if (basic.response==null || !basic.response) {
                falloLlamada("ERROR");
            } else {
                PedidoFavoritoActivity activity = (PedidoFavoritoActivity) cxt;
                activity.nombreCambiado(posicion,newName);
            }

        }
    }

    /**
     * Picks the user-facing reaction from the method name, then records the failure in Crashlytics
     * on every path, including the silent ones.
     */
    private void falloLlamada(String errorBody) {
        Log.v("ROLY.REST", " fallo llamada: metodo "+ metodo +" errorBody() "+errorBody);

        // The catalogue task takes precedence over every method-specific branch below, so no
        // dialog is shown for catalogue failures.
        if (descargaCatalogo!=null){
            descargaCatalogo.ultimoResultado = errorBody;
            Log.v("ROLY.REST", errorBody);

        } else if (metodo.equals(METODO_MENSAJE_INICIO)) {
            mostrarMensajeError(errorBody, 0);

        } else if (metodo.equals(METODO_LOGIN)) {
            // Matches the fixed text that resultadoLlamadaRest puts in place of a Login 400
            // response.
            if (errorBody.contains("Invalid user or password")){
                mostrarMensajeErrorLogin(cxt.getString(R.string.dlg_error_login));
            } else if (errorBody.contains(cxt.getString(R.string.txt_sin_conexion))){
                mostrarMensajeErrorLogin(errorBody);
            }
            else {
                mostrarMensajeError(errorBody);
            }


        } else if (metodo.equals(METODO_BASIC_PARAMS) || metodo.equals(METODO_CDN)) {
            // No message is shown for these methods

        } else if (metodo.equals(METODO_STOCK_PRODUCTOS)) {
            mostrarMensajeError(errorBody);

            if (cxt instanceof ModeloDetalleActivity) {
                ((ModeloDetalleActivity) cxt).esconderEmergenteAddTocart();
            } else if (cxt instanceof CarritoActivity) {
                ((CarritoActivity) cxt).esconderEmergente();
            }

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_CARRITO)) {
            // GetShoppingCart and GetAddresses pass 1, and StartMessage passes 0; both go
            // unchanged to the shared error dialog.
            mostrarMensajeError(errorBody, 1);

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_ADD_CARRITO)) {
            mostrarMensajeError(errorBody);

            if (cxt instanceof ModeloDetalleActivity) {
                ((ModeloDetalleActivity) cxt).esconderEmergenteAddTocart();
            } else if (cxt instanceof CarritoActivity) {
                ((CarritoActivity) cxt).esconderEmergente();
            }

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_DIRECCIONES)) {
            mostrarMensajeError(errorBody, 1);

        }  else if (metodo.equals(RESTLlamadaRespuesta.METODO_DATOS_CONTACTO)) {

        } else if (metodo.equals(RESTLlamadaRespuesta.METODO_CONFIRMAR_CARRITO)) {
            // A failed confirmation uses the same "01" code as a rejected one in exitoLlamada, so
            // the payment flow goes on to the same step.
            Pago2Activity activity = (Pago2Activity) cxt;
            activity.navegarPaso4("01");

        } else if (errorBody.contains("401")) {
            Log.v("ROLY.REST", " metodo "+ metodo +" errorBody() "+errorBody +" token no valido");
            mostrarMensajeError(errorBody);

        } else {
            mostrarMensajeError(errorBody);

        }
        // A fixed exception message is reported, while the custom keys carry the method, error
        // text, country and languages.
        Exception e = null;
        try {
            throw new RuntimeException("FALLOS REST");
        } catch (Exception ex) {
            e = ex;
        }

        CustomKeysAndValues keys = new CustomKeysAndValues.Builder()
                .putString("metodo", metodo)
                .putString("error ", errorBody)
                .putString("pais", Locale.getDefault().getCountry())
                .putString("idioma local", UtilApp.getIdiomaLocale())
                .putString("idioma app", UtilApp.getIdiomaAppString(cxt))
                .putString("idioma BBDD", UtilApp.getIdiomaBBDD(cxt))
                .build();

        // The keys are set before recordException so that this report includes them.
        FirebaseCrashlytics.getInstance().setCustomKeys(keys);

        FirebaseCrashlytics.getInstance().recordException(e);


    }

    private void mostrarMensajeError(String errorBody) {
        // The value 99 is the default intProxActCerrar; it is passed through unchanged to
        // UtilApp.mostrarMensajeErrorWS.
        mostrarMensajeError(errorBody, 99);

    }

    /**
     * Every generic error dialog goes through here with the current method name.
     */
    private void mostrarMensajeError(String errorBody, int intProxActCerrar) {

        UtilApp.mostrarMensajeErrorWS(cxt, metodo,errorBody, intProxActCerrar);
    }

    private void mostrarMensajeErrorLogin(String errorBody) {

        // Dismissing the dialog also closes the login popup on the activity, which is non-null
        // because Login always takes the BaseActivity path.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                actividad.cerrarEmergenteLogin();

            }
        };
        // Uses the plain message dialog with the "KO" title rather than the web-service error
        // dialog.
        UtilApp.mostrarMensaje(cxt, errorBody, "KO",okListener);
    }
}
