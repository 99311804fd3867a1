/*
 * Holds login name, password and token, and turns them to and from JSON with Gson; create expects
 * the shape serialize writes.
 */
package eu.telnolio.mcommerce.data.dto;

import com.google.gson.Gson;

public class Usuario {
	   public String usuario;
	   public String password;
	   public String token;

	   /**
	    * Empty strings instead of null make serialize write all three keys, since Gson skips null
	    * fields by default.
	    */
	   public Usuario() {
	        this.usuario="";
	        this.password = "";
	        this.token = "";
	   }

	   /**
	    * The token starts empty.
	    */
	   public Usuario(String usuario, String password) {
	        this.usuario=usuario;
	        this.password = password;
	        this.token = "";
	   }
	   
       public String serialize() {
           Gson gson = new Gson();
           return gson.toJson(this);
       }
       /**
        * Gson returns null for null or empty input.
        */
       public static Usuario create(String datos) {
           Gson gson = new Gson();
           return gson.fromJson(datos, Usuario.class);
       }

}
