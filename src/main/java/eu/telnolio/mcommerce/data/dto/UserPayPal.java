package eu.telnolio.mcommerce.data.dto;

import com.paypal.android.corepayments.Environment;

/**
 * Clase que lo uso para pasar datos a la parte de pasarela de paypal
 */
public class UserPayPal {

    public Environment environtment;
    public String userAuthenticationEmail;
    public String return_url;
    public String client_ID;

    /**
     * Argument order is client ID, environment, email, return URL; the three strings can be
     * swapped without a compile error.
     */
    public UserPayPal(String client_ID, Environment environtment, String userauthenticationEmail,  String return_url){
        this.client_ID = client_ID;
        this.environtment = environtment;
        this.userAuthenticationEmail = userauthenticationEmail;
        this.return_url = return_url;
    }
}
