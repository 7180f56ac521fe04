// Stand-in for an outside list library's item: a key and the value it shows.
package views;

public class ViewItem {
    public final int key;
    public final Object value;

    public ViewItem(int key, Object value) {
        this.key = key;
        this.value = value;
    }
}
