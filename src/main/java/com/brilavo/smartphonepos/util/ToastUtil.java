/*
 * Small static helpers with no shared state: a short toast that tolerates null, dp and sp
 * conversion rounded to whole pixels, the screen height, rounding and joining of bitmaps, and the
 * chosen language as a tag. The language is read from the stored preferences under the key
 * "language" and turned into a Locale by LocaleUtil.
 */
package com.brilavo.smartphonepos.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;
import android.widget.Toast;

import java.util.Locale;

/**
 * Short notices, density conversions, rounded icons and the request language.
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        // The application context outlives the caller, so the toast doesn't keep an activity
        // alive; the caller's own context is used if there is none.
        Toast.makeText(context.getApplicationContext() == null ? context : context.getApplicationContext(),
                text, Toast.LENGTH_SHORT).show();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.625 is 26.25, giving 26, and 1.5 dp at 3.0 is 4.5, giving 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The bitmap drawn into a width x height rectangle with corners of the given radius. */
    public static Bitmap toRoundedBitmap(int width, int height, Bitmap source, float radius) {
        // The source is stretched to the exact size, so its aspect ratio isn't kept; sizes below 1
        // are raised to 1.
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(width, 1), Math.max(height, 1), true);
        Bitmap result = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The clamped shader paints the scaled bitmap only inside the rounded rectangle, so the
        // corners stay transparent.
        new Canvas(result).drawRoundRect(new RectF(0, 0, scaled.getWidth(), scaled.getHeight()), radius, radius, paint);
        return result;
    }

    /** Two bitmaps side by side, or the second under the first when {@code vertical}; white behind. */
    public static Bitmap mergeBitmaps(Bitmap first, Bitmap second, boolean vertical) {
        if (first == null || second == null) {
            // When one bitmap is missing the other is returned as it is; when both are missing the
            // result is null.
            return first == null ? second : first;
        }
        // Side by side, 100x50 and 80x70 give 180x70; stacked, they give 100x120.
        int w = vertical ? Math.max(first.getWidth(), second.getWidth()) : first.getWidth() + second.getWidth();
        int h = vertical ? first.getHeight() + second.getHeight() : Math.max(first.getHeight(), second.getHeight());
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(first, 0, 0, null);
        if (vertical) {
            canvas.drawBitmap(second, 0, first.getHeight(), null);
        } else {
            canvas.drawBitmap(second, first.getWidth(), 0, null);
        }
        return result;
    }

    /** The language the user chose (简体中文 unless set), as a tag such as "zh-CN". */
    public static String getLanguage(Context context) {
        Locale locale = LocaleUtil.buildLocale(PrefsStore.getString(context, "language", "简体中文"));
        // An unset choice falls back to "简体中文" before LocaleUtil maps it to a Locale.
        return locale.toLanguageTag();
    }
}
