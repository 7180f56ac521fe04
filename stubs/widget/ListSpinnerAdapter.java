// Stand-in for an outside spinner's adapter that shows a spinner's items as a list.
package widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

public class ListSpinnerAdapter extends BaseAdapter {
    public final SpinnerAdapter adapter;

    public ListSpinnerAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * A null wrapped adapter throws here in this stub, unlike the platform spinner's drop-down
     * adapter, which counts zero items.
     */
    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getDropDownView(position, convertView, parent);
    }
}
