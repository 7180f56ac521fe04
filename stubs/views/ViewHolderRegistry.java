// Stand-in for an outside list library's registry of items waiting to be shown.
package views;

import java.util.HashMap;

public class ViewHolderRegistry {
    public final Holder holder;
    public final HashMap<Integer, ViewItem> items = new HashMap<>();

    public ViewHolderRegistry(ListAdapter2 adapter) {
        this.holder = new Holder(adapter);
    }

    public static final class Holder {
        public final Object adapter;

        public Holder(Object adapter) {
            this.adapter = adapter;
        }
    }
}
