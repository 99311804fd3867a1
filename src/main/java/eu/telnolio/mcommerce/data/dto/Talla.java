/*
 * Holds one size's description, whether it has stock (true until set otherwise) and the
 * adult/child code as text.
 */
package eu.telnolio.mcommerce.data.dto;

public class Talla {

    public static final int ADULTO = 0;
    public static final int NINNO = 1;

    public String description;
    public boolean hasStock = true;
    public String isForChildren; // 0: adulto 1: niño

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsForChildren(String isForChildren) {
        this.isForChildren = isForChildren;
    }
}
