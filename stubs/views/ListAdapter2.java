// Stand-in for an outside list library's adapter: a list of items shown as text.
package views;

import android.content.Context;
import android.widget.ArrayAdapter;

public class ListAdapter2 extends ArrayAdapter<Object> {
    public ListAdapter2(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void addItem(ViewItem item) {
        add(item.value);
    }
}
