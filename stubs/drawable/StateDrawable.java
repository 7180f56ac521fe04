// Stand-in for an outside drawable that paints one of two colours by its state.
package drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;

public class StateDrawable extends android.graphics.drawable.Drawable {
    public final int normalColor;
    public final int activeColor;
    public boolean active;

    public StateDrawable(int normalColor, int activeColor) {
        this.normalColor = normalColor;
        this.activeColor = activeColor;
    }

    public void applyState(boolean active) {
        this.active = active;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(active ? activeColor : normalColor);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
