package com.multiplatform.helper.chat.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * The public card of a chat account, sent to the chat server as JSON: full name, a note and an
 * avatar (PNG in base64, or none).
 */
public class VxCard {
    public String fn;
    public String note;
    public String photo;

    public VxCard(String fn, Bitmap avatar) {
        this.fn = fn;
        if (avatar != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
            photo = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }

    /** The avatar, or null. */
    public Bitmap getBitmap() {
        if (photo == null) {
            return null;
        }
        byte[] png = Base64.decode(photo, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
