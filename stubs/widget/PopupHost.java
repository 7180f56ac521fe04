// Stand-in for an outside spinner's popup interface.
package widget;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

public interface PopupHost {
    void dismiss();

    boolean isShowing();

    void setAdapter(ListAdapter adapter);

    void show(int textDirection, int textAlignment);

    void setBackgroundDrawable(Drawable drawable);

    void setVerticalOffset(int offset);

    void setHorizontalOffset(int offset);

    void setHorizontalOriginalOffset(int offset);

    Drawable getBackground();

    int getVerticalOffset();

    int getHorizontalOffset();

    void setPromptText(CharSequence text);

    CharSequence getHintText();
}
