/*
 * Shows the colours returned by AccesoDB.recuperarListaColor as swatches in centred, wrapping rows
 * and opens the model screen for the tapped colour. onCreate sets the layout and a default title;
 * onStart reloads the colours and binds them through ColorCardAdapter on a FlexboxLayoutManager.
 * Each tap first counts the models with that colour code, then either navigates through
 * navegarModelo, which adds the code and breadcrumb text to the bundle from
 * generarDatosBundleActivityTraspaso, or shows an empty-search message.
 */
package eu.telnolio.mcommerce.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.imageview.ShapeableImageView;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.db.AccesoDB;
import eu.telnolio.mcommerce.data.dto.Color;
import eu.telnolio.mcommerce.util.UtilApp;

import java.util.List;

public class ColorActivity extends BaseActivity {
    public static final int BOTONES_POR_FILA = 5;
    private Context cxt;
    private List<Color> opciones;
    private ListView seleccionList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);
        onCreateBaseActivity(savedInstanceState);
        this.cxt = this;
        // The colours title is applied only when tituloPantallaActual fails UtilApp.stringNoNula;
        // the null check covers a header without a title view.
        if (!UtilApp.stringNoNula(tituloPantallaActual)) {
            TextView titulo = findViewById(R.id.incCabecera).findViewById(R.id.cabeceraTitulo);
            if (titulo != null) {
                titulo.setText(R.string.subcategories_category_colours);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloaded on each start, and a new adapter is built over the fresh list each time.
        this.opciones = recuperarListaObjetos();
        RecyclerView rvColoreslist = findViewById(R.id.seleccionPrincipal);
        FlexboxLayoutManager mFlexboxLayoutManager = new FlexboxLayoutManager(this.cxt);
        // Buttons are laid out in centred rows, so items wrap onto new rows as space runs out.
        mFlexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        mFlexboxLayoutManager.setJustifyContent(JustifyContent.CENTER);
        rvColoreslist.setLayoutManager(mFlexboxLayoutManager);
        rvColoreslist.setAdapter(new ColorCardAdapter(this.opciones));
    }

    private void navegarModelo(Color sel) {
        Bundle bundle = super.generarDatosBundleActivityTraspaso();
        // The bundle carries the code under c_color and a breadcrumb such as "Navy 55" for
        // description Navy and code 55.
        bundle.putString("c_color", sel.getCode());
        bundle.putString("tituloNavMap", getString(R.string.subcategories_category_colours));
        bundle.putString("posicionActualNavMap", sel.getDescription() + " " + sel.getCode());
        navegarNuevaPantalla(generarDatosBundle(ModeloActivity.class, bundle));
    }

    private List<Color> recuperarListaObjetos() {
        return AccesoDB.recuperarListaColor(this);
    }

    class ColorCardAdapter extends RecyclerView.Adapter<ColorCardAdapter.ColorCardViewHolder> {
        /**
         * Milliseconds, so both animations below last one second.
         */
        private static final int FADE_DURATION = 1000;
        private List<Color> colorList;

        public ColorCardAdapter(List<Color> optionList) {
            this.colorList = optionList;
        }

        @Override
        public ColorCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent with attachToRoot false, so the row's layout params
            // resolve for the RecyclerView while RecyclerView attaches the view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_color_startscreen, parent, false);
            return new ColorCardViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ColorCardViewHolder holder, int pos) {
            // Binding is skipped for a null list or a position past its end, leaving the holder's
            // previous content in place.
            if (this.colorList != null && pos < this.colorList.size()) {
                holder.pos = pos;
                final Color sel = this.colorList.get(pos);
                holder.texto.setText(sel.getCode());
                // Only the first hexcode is used; parseColor accepts strings like "#RRGGBB" and
                // throws IllegalArgumentException otherwise, so the first entry must be a valid
                // colour string.
                holder.circulo.setBackgroundColor(android.graphics.Color.parseColor(sel.hexcodes.get(0)));
                // Colour "01" gets a grey outline so it stays visible
                if (sel.getCode().equals("01")) {
                    holder.circulo.setStrokeColorResource(R.color.textColorGrey);
                    holder.circulo.setStrokeWidth(2.0f);
                } else {
                    // A recycled row may have shown colour 01.
                    holder.circulo.setStrokeWidth(0f);
                }
                // A new listener is set on each bind so it captures the Color at this position,
                // not one from an earlier use of a recycled row.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The count filters by the colour code alone, with every other argument
                        // null; a count of zero shows a message instead of opening an empty model
                        // list.
                        if (AccesoDB.tamannoListaModelo(cxt, null, null, sel.getCode(), null, null, null, null) != 0) {
                            navegarModelo(sel);
                        } else {
                            UtilApp.mostrarMensaje(cxt, getString(R.string.txt_modelo_busqueda_vacia));
                        }
                    }
                });
            }
        }

        private void setFadeAnimation(View view) {
            // The view fades from transparent to opaque over FADE_DURATION.
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(FADE_DURATION);
            view.startAnimation(anim);
        }

        private void setScaleAnimation(View view) {
            // Scales both axes from zero to full size over FADE_DURATION, with the X pivot at half
            // the view's own width.
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, -1, 0.5f);
            anim.setDuration(FADE_DURATION);
            view.startAnimation(anim);
        }

        @Override
        public int getItemCount() {
            return this.colorList.size();
        }

        class ColorCardViewHolder extends RecyclerView.ViewHolder {
            public ShapeableImageView circulo;
            /**
             * Assigned the same view as the itemView inherited from RecyclerView.ViewHolder.
             */
            public View itemView;
            public int pos;
            public TextView texto;

            public ColorCardViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.texto = itemView.findViewById(R.id.ilTexto);
                this.circulo = itemView.findViewById(R.id.circulo);
            }
        }
    }
}
