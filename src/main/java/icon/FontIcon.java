/*
 * Draws one glyph of a font asset as a Drawable. Builder loads the typeface from assets, converts
 * its dp size to pixels and returns an icon whose bounds are that square. draw sizes the text to
 * the current bounds' height, so changing the bounds changes the glyph size. Alpha and color
 * filter are applied to the paint and trigger a redraw.
 */
package icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/**
 * A drawable of one glyph of an icon font from the app's assets, drawn centred in its bounds.
 */
public class FontIcon extends Drawable {

    public final String text;
    public final int size;
    public final TextPaint paint;

    public FontIcon(String text, Typeface typeface, int size, int color) {
        this.text = text;
        this.size = size;
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Text size follows the bounds' height at each draw; the size field only gives the
        // intrinsic width and height.
        paint.setTextSize(bounds.height());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centres the glyph vertically, using ascent as negative; e.g. centre 24, ascent -20 and
        // descent 4 give baseline 24 - (-16)/2 = 32.
        float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the glyph's pixels are drawn and the rest of the
        // bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        public final Context context;
        public final char icon;
        public final String assetFont;
        public int sizeDp = 24;
        public int color = 0xFF000000;

        public Builder(Context context, char icon, String assetFont) {
            this.context = context;
            this.icon = icon;
            this.assetFont = assetFont;
        }

        public Builder setSizeDp(int sizeDp) {
            this.sizeDp = sizeDp;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public FontIcon build() {
            // The font file is loaded from assets anew on each build.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetFont);
            // e.g. 24 dp at a density of 2.75 gives 66 px, which becomes both intrinsic sides and
            // the initial bounds.
            int size = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
            FontIcon fontIcon = new FontIcon(String.valueOf(icon), typeface, size, color);
            fontIcon.setBounds(0, 0, size, size);
            return fontIcon;
        }
    }
}
