package eu.telnolio.mcommerce.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.util.UtilApp;

/**
 * Final step of payment. It shows the outcome for the code passed in "c_coleccion" and sets where
 * the button and the back key lead.
 */
public class Pago4Activity extends BaseActivity{

	private ImageView ivResultado;
    private TextView tvResultado;
    private TextView tvResultadoGris;
    private TextView tvGracias;
    private Button btn;
    private Context cxt;
    private String result, pdf;
    private boolean hayError=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pago4);
    
        onCreateBaseActivity(savedInstanceState);
        
        this.cxt = this;
        
		// A restored state bundle wins over the launching intent when it holds the result; the
		// state this screen saves does not, so the "intentcom" extra is read then.
		Bundle params = savedInstanceState;
		if (params == null || !params.containsKey(COM_COLECCION)){ 
			params = this.getIntent().getBundleExtra("intentcom");
		}
        
        // The header falls back to the order title only when tituloPantallaActual holds no title.
        if( !UtilApp.stringNoNula(tituloPantallaActual) ){
	        View incCabecera = findViewById(R.id.incCabecera);
	        TextView cabeceraTitulo = incCabecera.findViewById(R.id.cabeceraTitulo);
	
	        if (cabeceraTitulo != null) {
	            cabeceraTitulo.setText(R.string.cab_pedido);
	        }
        }
        


        result = params.getString(COM_COLECCION);
        ivResultado = findViewById(R.id.ivResultado);
        tvResultadoGris = findViewById(R.id.tvResultadoGris);
        tvResultado = findViewById(R.id.tvResultado);
        tvGracias = findViewById(R.id.tvGracias);
        btn = findViewById(R.id.btn);

    }

    /**
     * Mostramos el resultado del pago de una manera u otra en función de su estado
     */
    @Override
    public void onStart() {

        super.onStart();

        // onStart runs every time the screen becomes visible again, so the cart clearing and
        // result rendering below repeat on each return.
        recuperarDatosContacto( findViewById(R.id.rlAtencionCliente) );

        //BORRAR CARRITO DE MEMORIA
        UtilApp.borrarCarritoMemoria(cxt);

        // "10" is the TPV success path, "00" a completed order, and "01", "9915" and "0190" known
        // failures. Any other code gets the generic failure text. A null code leaves the layout as
        // inflated.
        if (result == null);
        else if (result.equals(TPV_OK)) {
            // From here pdf is always the empty string.
            this.resultadoTPV("");
        }
        else if (result.equals(TRANSFER_OK)) {
            tvResultado.setText(getString(R.string.txt_Pago_pedido_completado));
        	mostrarResultadoOK(false, R.string.txt_Pago_pedido_completado_gris);
        }
        else if (result.equals(TRANSFER_KO)) {
        	mostrarResultadoKO(R.string.txt_Pago_pedido_fallido_gris, R.string.txt_Pago_pedido_fallido);
        }
        else if (result.equals(TPV_CANCEL)) {
        	mostrarResultadoKO(R.string.txt_Pago_pago_cancelado, R.string.txt_Pago_pago_intentarlo);
        }
        else if (result.equals(TPV_SALDO)) {
        	mostrarResultadoKO(R.string.txt_Pago_pago_fallido, R.string.txt_Pago_pago_saldo);
        }
        //Cualquier error que no hayamos tenido en cuenta
        else {
        	mostrarResultadoKO(R.string.txt_Pago_pago_fallido, R.string.txt_Pago_pago_intentarlo);
        }

    }
    
    /**
     * Stores pdf for mostrarPDF, then builds the text as part1, part2 in blue, a space, part3.
     */
    public void resultadoTPV(String pdf){

    	this.pdf = pdf;
		
		SpannableStringBuilder textoFormateado = UtilApp.textoMultiformato(cxt, getString(R.string.txt_Pago_pago_completado1), getString(R.string.txt_Pago_pago_completado2), R.color.blue);
		textoFormateado.append(" ");
		textoFormateado.append(getString(R.string.txt_Pago_pago_completado3));
		
		tvResultado.setText(textoFormateado);
		
    	// Only this path makes the result text clickable.
    	mostrarResultadoOK(true, R.string.txt_Pago_pago_completado_gris);
    }

    /**
     * Configuramos la ventana con imagen roja y botón para reintentar pedido
     * @param msg1 mensaje que se muestra en gris
     * @param msg2 mensaje principal del resultado
     */
    public void mostrarResultadoKO(int msg1, int msg2) {
        tvResultado.setClickable(false);

        ivResultado.setImageResource(R.drawable.roly_cart_ko);
	    tvResultadoGris.setText(getString(msg1));
        tvResultado.setText(getString(msg2));

        btn.setText(getString(R.string.txt_Pago_reintentar));
        // Read by onBackPressed: a failed result sends back to the cart.
        hayError=true;

        //btn reintentar nos envia al carrito
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                navegarCarrito();
            }
        });
    }

    /**
     * Configuramos la ventana con imagen de pedido correcto y botón para ir a la pantalla principal
     * @param resultadoPulsable si el texto del resultado se puede pulsar
     * @param msg mensaje que se muestra en gris
     */
    public void mostrarResultadoOK(boolean resultadoPulsable, int msg) {


        // A successful result also clears the stored cart items, on top of the in-memory clear in
        // onStart.
        UtilApp.borrarItemsCarrito(getApplicationContext());
        
        ivResultado.setImageResource(R.drawable.roly_cart_ok);
        tvResultadoGris.setText(getString(msg));
        tvResultado.setClickable(resultadoPulsable);

        tvGracias.setVisibility(View.VISIBLE);

        btn.setText(getString(R.string.txt_Pago_inicio));
        hayError=false;

        //btn inicio nos envia a la pagina home
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                navegarPrincipal();
            }
        });
    }
    
    /**
     * Abrimos el PDF del resultado del pago
     */
    public void mostrarPDF(View v) {
        // Opens the address resultadoTPV last stored in pdf; an empty one has nothing to open.
        if (!UtilApp.stringNoNula(pdf))
            return;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdf));
        startActivity(browserIntent);
    }
    
    
    public void onBackPressed(){
    	// The parent handling runs first. The destination then depends on the last result shown,
    	// cart on error and home otherwise.
    	super.onBackPressed();
    	
    	if (hayError){
    		navegarCarrito();
    		overridePendingTransition(R.anim.activity_back_in,R.anim.activity_back_out);
    	}else{
    		navegarPrincipal();
    		overridePendingTransition(R.anim.activity_back_in,R.anim.activity_back_out);
    	}
    }

}
