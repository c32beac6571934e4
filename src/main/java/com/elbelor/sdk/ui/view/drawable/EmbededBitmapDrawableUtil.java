package com.elbelor.sdk.ui.view.drawable;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the images that the SDK's jar carries beside this class as PNG files.
 */
public final class EmbededBitmapDrawableUtil {

    /**
     * The image NAME.png as a drawable, or null when the jar holds no such image.
     */
    public static Drawable getEmbededDrawable(Context context, String name) {
        InputStream in = EmbededBitmapDrawableUtil.class.getResourceAsStream(name + ".png");
        if (in == null) {
            return null;
        }
        try {
            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {}
        }
    }
}
