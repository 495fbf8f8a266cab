/*
 * Holds one text value, read through getText; no setter exists here.
 */
package dorrirel.httpbeautyonclick.ae.model;

public class Label {
    String text;

    public String getText() {
        return text;
    }
}
