// Stand-in for an outside font loader's callback.
package typeface;

import android.graphics.Typeface;

public interface FontCallback {
    void onFontLoaded(Typeface typeface);
}
