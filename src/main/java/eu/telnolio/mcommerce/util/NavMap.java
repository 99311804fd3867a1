/*
 * Keeps a history of visited screens as a stack; push drops the oldest entries so that at most 20
 * remain, while cargarLista refills from a list without that trimming.
 */
package eu.telnolio.mcommerce.util;

import java.util.List;
import java.util.Stack;

/**
 * Clase auxiliar para encolar y almacenar las pantallas pasadas
 *
 */
public class NavMap extends Stack<NavInfo> {

    private static final long serialVersionUID = 2021951880739178431L;
    /**
     * With 20 entries already stored, pushing a 21st first removes the entry at index 0.
     */
    private static final int TAMANNO_BUFFER = 20;


    public void cargarLista(List<NavInfo> myArray) {

        if (myArray != null) {
            for (NavInfo pantalla : myArray) {
                super.push(pantalla);
            }
        }
    }

    @Override
    public NavInfo push(NavInfo item){

        // controlo el tamaño de la pila
        while (this.size() >= TAMANNO_BUFFER)
            this.removeElementAt(0);

        return super.push(item);
    }
    @Override
    public synchronized NavInfo pop(){
        return super.pop();
    }

}
