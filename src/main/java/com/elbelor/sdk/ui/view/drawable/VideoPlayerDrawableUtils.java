package com.elbelor.sdk.ui.view.drawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;

import com.elbelor.sdk.util.DipUtils;

/**
 * Utils class for creating drawables used in VideoPlayer.
 */
public final class VideoPlayerDrawableUtils {

    /**
     * Method for get launch button drawable.
     * @param context in [Context].
     * @return launch button drawable [Drawable].
     */
    public static Drawable getLaunchButtonDrawable(Context context) {
        String drawableName = "sdk_video_launch";
        return EmbededBitmapDrawableUtil.getEmbededDrawable(context, drawableName);
    }

    /**
     * Method for get get-app button drawable.
     * @param context in [Context].
     * @return get-app button drawable [Drawable].
     */
    public static Drawable getGetAppButtonDrawable(Context context) {
        String drawableName = "sdk_video_getapp";
        return EmbededBitmapDrawableUtil.getEmbededDrawable(context, drawableName);
    }

    /**
     * Method for get big launch button drawable.
     * @param context in [Context].
     * @return generated big launch button drawable [Drawable].
     */
    public static Drawable getLaunchBigButtonDrawable(Context context) {
        String drawableName = "sdk_video_launch";
        Drawable drawable = EmbededBitmapDrawableUtil.getEmbededDrawable(context, drawableName);
        // Same icon as getLaunchButtonDrawable, placed on a 36dp circle with a 2dp white border.
        return getLayeredDrawableWithDrawable(drawable, DipUtils.convertDipToPixel(36), true, false);
    }

    /**
     * Method for get big get-app button drawable.
     * @param context in [Context].
     * @return generated big get-app button drawable [Drawable].
     */
    public static Drawable getGetAppBigButtonDrawable(Context context) {
        String drawableName = "sdk_video_getapp";
        Drawable drawable = EmbededBitmapDrawableUtil.getEmbededDrawable(context, drawableName);
        // The get-app, replay, play and pause buttons share this 36dp bordered frame.
        return getLayeredDrawableWithDrawable(drawable, DipUtils.convertDipToPixel(36), true, false);
    }

    /**
     * Method for get replay button drawable.
     * @param context in [Context].
     * @return generated replay button drawable [Drawable].
     */
    public static Drawable getReplayButtonDrawable(Context context) {
        String drawableName = "sdk_video_replay_small";
        Drawable drawable = EmbededBitmapDrawableUtil.getEmbededDrawable(context, drawableName);
        return getLayeredDrawableWithDrawable(drawable, DipUtils.convertDipToPixel(36), true, false);
    }

    /**
     * Method for get play button drawable.
     * @param context in [Context].
     * @return generated play button drawable [Drawable].
     */
    public static Drawable getPlayButtonDrawable(Context context) {
        String drawableName = "sdk_video_play_small";
        Drawable drawable = EmbededBitmapDrawableUtil.getEmbededDrawable(context, drawableName);
        return getLayeredDrawableWithDrawable(drawable, DipUtils.convertDipToPixel(36), true, false);
    }

    /**
     * Method for get pause button drawable.
     * @param context in [Context].
     * @return generated pause button drawable [Drawable].
     */
    public static Drawable getPauseButtonDrawable(Context context) {
        String drawableName = "sdk_video_pause_small";
        Drawable drawable = EmbededBitmapDrawableUtil.getEmbededDrawable(context, drawableName);
        return getLayeredDrawableWithDrawable(drawable, DipUtils.convertDipToPixel(36), true, false);
    }

    /**
     * Method for get mute off button drawable.
     * @param context in [Context].
     * @param withBackground in [boolean].
     * @return generated mute off button drawable [Drawable].
     */
    public static Drawable getMuteOffButtonDrawable(Context context, boolean withBackground) {
        String drawableName = "sdk_video_volume_on";
        Drawable drawable = EmbededBitmapDrawableUtil.getEmbededDrawable(context, drawableName);

        int buttonSize = DipUtils.convertDipToPixel(28);
        // 28dp circle with a 1dp border. When withBackground is false, the fill and the ring are
        // transparent and only the icon shows.
        return getLayeredDrawableWithDrawable(drawable, buttonSize, false, !withBackground);
    }

    /**
     * Method for get mute on button drawable.
     * @param context in [Context].
     * @param withBackground in [boolean].
     * @return generated mute on button drawable [Drawable].
     */
    public static Drawable getMuteOnButtonDrawable(Context context, boolean withBackground) {
        String drawableName = "sdk_video_volume_off";
        Drawable drawable = EmbededBitmapDrawableUtil.getEmbededDrawable(context, drawableName);

        int buttonSize = DipUtils.convertDipToPixel(28);
        return getLayeredDrawableWithDrawable(drawable, buttonSize, false, !withBackground);
    }

    /**
     * Method for get close button drawable.
     * @param width in [int].
     * @param height in [int].
     * @param isFullScreen in [boolean].
     * @return generated close button drawable [Drawable].
     */
    public static Drawable getCloseButtonDrawable(int width, int height, boolean isFullScreen) {
        // A filled circle with a white ring in full screen, both transparent otherwise. The 2dp
        // white X is drawn in both cases.
        final int strokeW = DipUtils.convertDipToPixel(1); // DP Ring Stroke width
        final int strokeW2 = DipUtils.convertDipToPixel(2); // X mark stroke width
        ShapeDrawable bgDrawable = new ShapeDrawable(new OvalShape());
        bgDrawable.setIntrinsicHeight(height);
        bgDrawable.setIntrinsicWidth(width);
        bgDrawable.setBounds(new Rect(0, 0, width, height));
        bgDrawable.getPaint().setStyle(Paint.Style.FILL);
        // 0x40000000 is ARGB black at alpha 0x40, about 25% opacity.
        bgDrawable.getPaint().setColor(isFullScreen ? 0x40000000 : Color.TRANSPARENT);

        ShapeDrawable strokeDrawable = new ShapeDrawable(new OvalShape());
        strokeDrawable.setIntrinsicHeight(height);
        strokeDrawable.setIntrinsicWidth(width);
        strokeDrawable.setBounds(new Rect(0, 0, width, height));
        strokeDrawable.getPaint().setStrokeWidth(strokeW);
        strokeDrawable.getPaint().setStyle(Paint.Style.STROKE);
        strokeDrawable.getPaint().setColor(isFullScreen ? Color.WHITE : Color.TRANSPARENT);

        // Each arm of the X runs between corners inset by 8dp. Width and height must exceed 16dp;
        // at exactly 16dp each arm shrinks to a point.
        final int DP8 = DipUtils.convertDipToPixel(8);

        Path xMark1 = new Path();
        xMark1.moveTo(DP8, DP8);
        xMark1.lineTo(width - DP8, height - DP8);

        // A PathShape with standard size width x height scales the path to whatever bounds the
        // layer receives.
        ShapeDrawable xMark1Drawable = new ShapeDrawable(new PathShape(xMark1, width, height));
        xMark1Drawable.getPaint().setStrokeWidth(strokeW2);
        xMark1Drawable.getPaint().setStyle(Paint.Style.STROKE);
        xMark1Drawable.getPaint().setColor(Color.WHITE);

        Path xMark2 = new Path();
        xMark2.moveTo(width - DP8, DP8);
        xMark2.lineTo(DP8, height - DP8);

        ShapeDrawable xMark2Drawable = new ShapeDrawable(new PathShape(xMark2, width, height));
        xMark2Drawable.getPaint().setStrokeWidth(strokeW2);
        xMark2Drawable.getPaint().setStyle(Paint.Style.STROKE);
        xMark2Drawable.getPaint().setColor(Color.WHITE);

        // Layers draw in array order: fill, then ring, then the two arms of the X.
        return new LayerDrawable(new Drawable[]{bgDrawable, strokeDrawable, xMark1Drawable, xMark2Drawable});
    }

    /**
     * Method for get expand button drawable.
     * @param context in [Context].
     * @param withBackground in [boolean].
     * @return generated expand button drawable [Drawable].
     */
    public static Drawable getExpandButtonDrawable(Context context, boolean withBackground) {
        String drawableName = "sdk_video_fullscreen";
        Drawable drawable = EmbededBitmapDrawableUtil.getEmbededDrawable(context, drawableName);

        int buttonSize = DipUtils.convertDipToPixel(28);
        // Same 28dp frame as the mute buttons.
        return getLayeredDrawableWithDrawable(drawable, buttonSize, false, !withBackground);
    }

    /**
     * Method for get collapse button drawable.
     * @param context in [Context].
     * @param withBackground in [boolean].
     * @return generated collapse button drawable [Drawable].
     */
    public static Drawable getCollapseButtonDrawable(Context context, boolean withBackground) {
        String drawableName = "sdk_video_fullscreen_exit";
        Drawable drawable = EmbededBitmapDrawableUtil.getEmbededDrawable(context, drawableName);

        int buttonSize = DipUtils.convertDipToPixel(28);
        return getLayeredDrawableWithDrawable(drawable, buttonSize, false, !withBackground);
    }

    /**
     * Method for get button background drawable.
     * @param context in [Context].
     * @return button background drawable [Drawable].
     */
    public static Drawable getButtonBackgroundDrawable(Context context) {
        String drawableName = "sdk_video_button.9";
        return EmbededBitmapDrawableUtil.getEmbededDrawable(context, drawableName);
    }

    /**
     * Stacks a filled circle, a ring and the centred icon. The fill is 25% black. The ring is
     * white, 2dp when bigBorder is set and 1dp otherwise. isTransparent hides both the fill and
     * the ring.
     */
    private static Drawable getLayeredDrawableWithDrawable(Drawable srcDrawable, int buttonSize, boolean bigBorder, boolean isTransparent) {
        ShapeDrawable bgDrawable = new ShapeDrawable(new OvalShape());
        bgDrawable.setIntrinsicHeight(buttonSize);
        bgDrawable.setIntrinsicWidth(buttonSize);
        bgDrawable.setBounds(new Rect(0, 0, buttonSize, buttonSize));
        bgDrawable.getPaint().setStyle(Paint.Style.FILL);
        bgDrawable.getPaint().setColor(isTransparent ? Color.TRANSPARENT : 0x40000000);

        ShapeDrawable strokeDrawable = new ShapeDrawable(new OvalShape());
        strokeDrawable.setIntrinsicHeight(buttonSize);
        strokeDrawable.setIntrinsicWidth(buttonSize);
        strokeDrawable.setBounds(new Rect(0, 0, buttonSize, buttonSize));
        strokeDrawable.getPaint().setStyle(Paint.Style.STROKE);
        strokeDrawable.getPaint().setStrokeWidth(DipUtils.convertDipToPixel(bigBorder ? 2.0 : 1.0));
        strokeDrawable.getPaint().setColor(isTransparent ? Color.TRANSPARENT : Color.WHITE);

        // Centring offsets. A 24px icon on a 36px button gives 6 on each side. The offsets are
        // negative when the icon is larger than the button.
        int iconX = (buttonSize - srcDrawable.getIntrinsicWidth()) / 2;
        int iconY = (buttonSize - srcDrawable.getIntrinsicHeight()) / 2;

        srcDrawable.setBounds(iconX, iconY, srcDrawable.getIntrinsicWidth(), srcDrawable.getIntrinsicHeight());

        LayerDrawable layeredDrawable = new LayerDrawable(new Drawable[] { bgDrawable, strokeDrawable, srcDrawable });
        // The icon layer is inset by the same offset on both sides, so LayerDrawable keeps it at
        // its intrinsic size. 36-6-6 gives 24. If the size difference is odd, the layer is one
        // pixel larger, e.g. 25 in 36 gives 5 and 26.
        layeredDrawable.setLayerInset(2, iconX, iconY, iconX, iconY);
        return layeredDrawable;
    }

}
