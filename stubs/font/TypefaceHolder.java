// Stand-in for an outside font loader's holder: the loaded typeface and who waits for it.
package font;

import android.graphics.Typeface;

import typeface.FontCallback;

public class TypefaceHolder {
    public Typeface typeface;
    public FontCallback callback;
}
