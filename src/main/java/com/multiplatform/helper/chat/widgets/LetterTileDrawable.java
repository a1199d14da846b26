/*
 * Draws a default avatar into its bounds. setLetterAndColor picks the upper-cased first code point
 * of the trimmed name and one of ten colours hashed from the id, and setContactType chooses a
 * circle or a rounded square. draw paints that shape, then the letter centred on it. Each setter
 * invalidates the drawable so an attached view redraws, and getBitmap renders the same tile
 * off-screen.
 */
package com.multiplatform.helper.chat.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A default avatar: the first letter of a name on a tile whose colour follows the id; a round tile
 * for a person, a rounded square for a group.
 */
public class LetterTileDrawable extends Drawable {

    public enum ContactType { PERSON, GROUP }

    /**
     * The hash of the key picks one of these ten opaque colours, so the same id always gets the
     * same colour.
     */
    private static final int[] COLORS = {0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb,
            0xff64b5f6, 0xff4db6ac, 0xff81c784, 0xffffb74d, 0xffa1887f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String letter = "";
    private int color = COLORS[0];
    private int alpha = 255;
    private ContactType type = ContactType.PERSON;

    public LetterTileDrawable(Context context) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /** The letter from name, the colour from id (or from name when id is null). */
    public LetterTileDrawable setLetterAndColor(String name, String id) {
        String trimmed = name == null ? "" : name.trim();
        // codePointAt and toChars keep a letter outside the basic plane whole instead of cutting a
        // surrogate pair. An empty or blank name draws no letter.
        letter = trimmed.isEmpty() ? "" : new String(Character.toChars(Character.toUpperCase(trimmed.codePointAt(0))));
        String key = id != null ? id : trimmed;
        // floorMod keeps the index in 0..9 even for a negative hashCode, where % would give a
        // negative index and throw.
        color = COLORS[Math.floorMod(key.hashCode(), COLORS.length)];
        invalidateSelf();
        return this;
    }

    public LetterTileDrawable setContactType(ContactType type) {
        this.type = type;
        invalidateSelf();
        return this;
    }

    /** The tile drawn into a new bitmap of w by h. */
    public Bitmap getBitmap(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // draw reads the bounds, so they are set to the bitmap's size before drawing into it.
        setBounds(0, 0, w, h);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The shorter side sizes everything. For example, a 120 by 80 bound gives a circle of
        // radius 40, a corner radius of about 13 and text 40 high.
        float size = Math.min(b.width(), b.height());
        paint.setColor(color);
        // setColor also replaces the paint's alpha, so the stored alpha is applied after each
        // colour change.
        paint.setAlpha(alpha);
        if (type == ContactType.PERSON) {
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), size / 2, paint);
        } else {
            canvas.drawRoundRect(new RectF(b), size / 6, size / 6, paint);
        }
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        paint.setTextSize(size / 2);
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyph's vertical middle sits on the centre.
        canvas.drawText(letter, b.exactCenterX(), b.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
