/*
 * Declares the shop's REST endpoints as Retrofit calls; a Retrofit instance turns each method into
 * an HTTP request and parses the reply with its converter. Every path is joined at compile time
 * from the version constant, so changing version moves all endpoints at once. Every call is typed
 * as a List, even where one result is expected. Calls that need a session take the raw
 * Authorization header value as their first argument; form-encoded calls send @Field values as
 * key=value pairs, while addShoppingCart sends a JSON body.
 */
package eu.telnolio.mcommerce.retrofit;

import eu.telnolio.mcommerce.data.dto.Almacen;
import eu.telnolio.mcommerce.data.dto.CantidadesPrecios;
import eu.telnolio.mcommerce.data.dto.Carrito;
import eu.telnolio.mcommerce.data.dto.Catalog;
import eu.telnolio.mcommerce.data.dto.DatosContacto;
import eu.telnolio.mcommerce.data.dto.Direcciones;
import eu.telnolio.mcommerce.data.dto.EnviarAddCarritoREST;
import eu.telnolio.mcommerce.data.dto.Favorito;
import eu.telnolio.mcommerce.data.dto.LoginREST;
import eu.telnolio.mcommerce.data.dto.MensajeInicio;
import eu.telnolio.mcommerce.data.dto.PrimitivasREST;
import eu.telnolio.mcommerce.data.dto.RespuestaAddCarritoREST;
import eu.telnolio.mcommerce.data.dto.TiposPago;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RetrofitService {

    /**
     * v1 adds nothing, so paths look like /api/base/login; v2 gives /api/v2/base/login.
     */
    public final static String v1 = "";
    public final static String v2 = "/v2";
    public final static String version = v2;

   /**
     * Para recibir las cantidades y precios de un modelo agrupados por color y describiendo el motivo de la descuento si lo hubiera
     * @param modelcode
     * @param isoutlet
     * @return
     */
    @FormUrlEncoded
    @POST(" /api"+version+"/detallemodelo/getpricesgrouped")
    Call<List<CantidadesPrecios>> getPricesGrouped(
              @Header("Authorization") String token
            , @Field("modelcode") String modelcode
            , @Field("isoutlet") String isoutlet
    );


    /**
     * Para recibir datos de contacto (modificables) del usuario
     */
    @POST(" /api"+version+"/carrito/getcontactinfo")
    Call<List<DatosContacto>> getDatosContacto(@Header("Authorization") String token);

    /**
     * Para recibir direcciones del usuario
     */
    @POST(" /api"+version+"/pago1/getaddresses")
    Call<List<Direcciones>> getAddresses(@Header("Authorization") String token);

    /**
     * Sends no Authorization header and no parameters.
     */
    @GET(" /api"+version+"/base/cdn")
    Call<List<PrimitivasREST>> getCdn();


     /**
      * Retrofit writes each field with its string form, e.g. isMuestra true gives isSample=true
      * and grossAmount 12.5f gives grossAmount=12.5; a null String field is left out of the body.
      */
     @FormUrlEncoded
     @POST(" /api"+version+"/pago1/updateshoppingcart")
     Call<List<PrimitivasREST>> updateShoppingCart(
             @Header("Authorization") String token

             ,@Field("storePickUp") String recogerEnTienda
             ,@Field("isSample") boolean isMuestra
             ,@Field("deliveryAddress") String deliveryAddress
             ,@Field("invoiceAddress") String invoiceAddress
             ,@Field("comments") String comments
             ,@Field("reference") String reference

             ,@Field("lang") String lang

             ,@Field("agencyName") String agencyName
             ,@Field("grossAmount") float grossAmount
             ,@Field("platform") String platform
             ,@Field("paymentCode") String paymentCode
     );


    /**
     * The form body holds only lang; the session comes from the token.
     */
    @FormUrlEncoded
    @POST(" /api"+version+"/pago2/confirmshoppingcart")
    Call<List<PrimitivasREST>> confirmShoppingCart(
            @Header("Authorization") String token,
            @Field("lang") String lang
    );

    /***
     * Finaliza el pago con paypal
     * @param token
     * @param orderId
     * @param payerId
     * @return
     */
    @FormUrlEncoded
    @POST(" /api"+version+"/pago2/FinishPayWithPaypal")
    Call<List<PrimitivasREST>> finishPayWithPayPal(
              @Header("Authorization") String token
            , @Field("OrderId") String orderId
            , @Field("PayerId")    String payerId
    );


    /**
     * Here isoutlet is a boolean sent as true or false, while getPricesGrouped sends the same key
     * as a String the caller chooses.
     */
    @FormUrlEncoded
    @POST(" /api"+version+"/addcarrito/getproductstock")
    Call<List<Almacen>> getProductsStock(@Header("Authorization") String token,
                                                  @Field("modelcode") String codProducto,
                                                  @Field("isoutlet") boolean outlet,
                                                  @Field("color") String codColor,
                                                  @Field("lang") String lang);


    /**
     * No form annotation: the POST carries only the Authorization header.
     */
    @POST(" /api"+version+"/carrito/clearshoppingcart")
    Call<List<PrimitivasREST>> clearShoppingCart(
            @Header("Authorization") String token
    );


    // Delete del carrito
    @FormUrlEncoded
    @POST(" /api"+version+"/addcarrito/carrito/delshoppingcartproduct")
    Call<List<PrimitivasREST>> delShoppingCartProduct(
            @Header("Authorization") String token
            , @Field("line") String linea
    );


    /**
     * Not form-encoded: Gson turns the list into a JSON array body, one element per
     * EnviarAddCarritoREST.
     */
    @POST(" /api"+version+"/addcarrito/addshoppingcart")
    Call<List<RespuestaAddCarritoREST>> addShoppingCart(
            @Header("Authorization") String token,
            @Body ArrayList<EnviarAddCarritoREST> datosProducto
    );

    /**
     * GET with lang in the query string, e.g. lang=es appended to the URL; no token is sent.
     */
    @GET(" /api"+version+"/splashscreen/base/startmessage")
    Call<List<MensajeInicio>> getMensajeInicio(@Query("lang") String lang);

    /**
     * Needs no token; lang and brand go as form fields.
     */
    @FormUrlEncoded
    @POST(" /api"+version+"/base/catalog")
    Call<List<Catalog>> getCatalog(
             @Field("lang") String lang,
            @Field("brand") String brand
    );

    /**
     * Same fields and reply type as getCatalog, sent to the catalogtest path instead.
     */
    @FormUrlEncoded
    @POST(" /api"+version+"/base/catalogtest")
    Call<List<Catalog>> getCatalogPruebas(
            @Field("lang") String lang
            ,@Field("brand") String brand
    );

    /**
     * usuario is sent as userlogin; this is the only call that obtains a token without needing
     * one.
     */
    @FormUrlEncoded
    @POST(" /api"+version+"/base/login")
    Call<List<LoginREST>> getLogin(
            @Field("userlogin") String usuario,
            @Field("password") String password
    );

    /**
     * Only the token is sent.
     */
    @POST(" /api"+version+"/base/getbasicparam")
    Call<List<PrimitivasREST>> getBasicParams(@Header("Authorization") String token);

    @FormUrlEncoded
    @POST(" /api"+version+"/carrito/pago2/getshoppingcart")
    Call<List<Carrito>> getCarrito(@Header("Authorization") String token, @Field("lang") String lang);

    /**
     * Sends only the token, with no body fields.
     */
    @POST(" /api"+version+"/pago2/paymentTPV")
    Call<List<PrimitivasREST>> paymentTPV(@Header("Authorization") String token);

    /**
     * Each returned TiposPago holds its own list of TipoPago entries.
     */
    @GET(" /api"+version+"/pago1/paymenttypes")
    Call<List<TiposPago>> getPaymentTypes(@Header("Authorization") String token);

    /**
     * No Authorization header; only lang is posted.
     */
    @FormUrlEncoded
    @POST(" /api"+version+"/pago2/conditionssale_pdf")
    Call<List<PrimitivasREST>> getConditionsSale(@Field("lang") String lang);

    @POST(" /api"+version+"/pedidofavorito/getfavcart")
    @FormUrlEncoded
    Call<List<Favorito>> getFavCart(@Header("Authorization") String token, @Field("lang") String lang);

    /**
     * isnewcart is sent as the text true or false.
     */
    @POST(" /api"+version+"/pedidofavorito/loadfavcart")
    @FormUrlEncoded
    Call<List<PrimitivasREST>> loadFavCart(
              @Header("Authorization") String token
            , @Field("idfavorder") String idfavorder
            , @Field("isnewcart") boolean isnewcart
            , @Field("brand") String brand
    );

    @POST(" /api"+version+"/carrito/addfavcart")
    @FormUrlEncoded
    Call<List<PrimitivasREST>> addfavcart(@Header("Authorization") String token, @Field("name") String name);

    /**
     * The key here is idfavcart, not the idfavorder key used by loadFavCart.
     */
    @POST(" /api"+version+"/pedidofavorito/delfavcart")
    @FormUrlEncoded
    Call<List<PrimitivasREST>> delFavCart(@Header("Authorization") String token, @Field("idfavcart") String idfavcart);

    /************** Cambia el nombre de un pedido favorito ***************/
    @FormUrlEncoded
    @POST(" /api"+version+"/pedidofavorito/changenamefavorder")
    Call<List<PrimitivasREST>> changeNameFavOrder(@Header("Authorization") String token, @Field("newname") String newname, @Field("id") String id);



}
