/*
 * Static helpers with no shared state beyond a log tag: screen-relative sizes, list measuring,
 * date and size formatting, hashing, query strings, permission, keyboard, activity and package
 * utilities, file copying, photo orientation, and bitmaps for the receipt printer. The bitmap
 * helpers can be chained: the degree from getRotationDegree feeds rotateBitmap, scaleForPrint
 * narrows the image to the print width, toMonochrome makes it black and white, and mergeBitmap or
 * renderTextBitmap compose images and bar codes. The date methods build a new SimpleDateFormat on
 * each call, so no formatter is shared between calls.
 */
package com.brilavo.smartphonepos.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen ratios, dates, permissions, package and device information, print bitmaps, list heights and logging.
 */
public class ScreenUtil {

    /**
     * Fallback tag for logDebug, and the tag of the wake lock and of the warnings logged here.
     */
    private static final String TAG = "ScreenUtil";

    // ---------------------------------------------------------------- sizes

    /** A size given as a fraction of the screen width, in pixels. */
    public static int scaleTextSize(Context context, float ratio) {
        // Only the width is used, and the cast truncates: ratio 0.05 on a 1080-pixel-wide screen
        // gives 54 px.
        return (int) (context.getResources().getDisplayMetrics().widthPixels * ratio);
    }

    /** The first size as a fraction of the screen height, capped by the second as a fraction of its width. */
    public static int adaptTextSize(Context context, float heightRatio, float widthRatio) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The smaller of the two wins, which keeps text inside both dimensions: 0.03 of a 2400 px
        // height is 72 and 0.05 of a 1080 px width is 54, so 54 is returned.
        return (int) Math.min(metrics.heightPixels * heightRatio, metrics.widthPixels * widthRatio);
    }

    public static boolean isTablet(Context context) {
        // Masking isolates the size bits from the other layout flags; LARGE and XLARGE count as
        // tablet, SMALL and NORMAL don't.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The widest text of the views, plus their padding when asked. */
    public static int calcWidth(List<? extends View> views, boolean withPadding) {
        // An empty list gives 0.
        int width = 0;
        for (View v : views) {
            // Every view must be a TextView, or the cast throws ClassCastException.
            TextView view = (TextView) v;
            // The view's own paint measures its current text, and rounding up keeps the widest
            // text from losing a fraction of a pixel.
            int w = (int) Math.ceil(view.getPaint().measureText(view.getText().toString()));
            if (withPadding) {
                w += view.getPaddingLeft() + view.getPaddingRight();
            }
            width = Math.max(width, w);
        }
        return width;
    }

    /** Sets the list's height to the sum of its rows measured at the given width, so it shows all rows. */
    public static void adjustListView(Context context, ListView listView, int width) {
        ListAdapter adapter = listView.getAdapter();
        // A list without an adapter keeps its current height.
        if (adapter == null) {
            return;
        }
        // AT_MOST lets rows wrap to the given width; a negative width is clamped to 0.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.AT_MOST);
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built without a recycled view, so the cost grows with the row count;
            // only its measured height is kept.
            View item = adapter.getView(i, null, listView);
            // UNSPECIFIED lets each row report its full natural height.
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 40 px with a 2 px divider give 120 + 2 * 2 =
        // 124.
        params.height = total + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    public static void setListViewHeight(Context context, ListView listView) {
        // Rows are measured against the full screen width.
        adjustListView(context, listView, context.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * Out-of-range indexes leave the list unchanged. Removing first shifts the later items down
     * before the insert, so moving 0 to 2 in [a,b,c,d] gives [b,c,a,d].
     */
    public static <T> void moveItem(List<T> list, int from, int to) {
        if (from < 0 || from >= list.size() || to < 0 || to >= list.size()) {
            return;
        }
        list.add(to, list.remove(from));
    }

    // ---------------------------------------------------------------- dates

    public static String formatDate(long millis) {
        // The device's default time zone applies; this all-numeric pattern has no field the locale
        // changes.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /** Seconds since the epoch of a date in the given pattern; 0 when it doesn't parse. */
    public static long toSeconds(String date, String pattern) {
        // Integer division drops the milliseconds; a failed parse gives 0 / 1000 = 0.
        return parseTimeMillis(date, pattern) / 1000L;
    }

    /** Milliseconds since the epoch of a date in the given pattern; 0 when it doesn't parse. */
    public static long parseTimeMillis(String date, String pattern) {
        try {
            // A null date or a bad pattern throws a RuntimeException here, which is caught and
            // also yields 0.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0L;
        }
    }

    /** The "yyyy-MM-dd" date that lies the given number of days after (or, negative, before) the given one. */
    public static String addDays(String date, long days) {
        // The parse is lenient by default, so an out-of-range day or month rolls over into the
        // next month or year instead of failing.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            // The day count is cast to int, so a count beyond the int range wraps before it is
            // added.
            calendar.add(Calendar.DAY_OF_MONTH, (int) days);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            // An unparsable date is returned unchanged.
            return date;
        }
    }

    public static int daysBetween(long fromMillis, long toMillis) {
        // Whole days, truncated toward zero: 36 hours gives 1 and -36 hours gives -1.
        return (int) ((toMillis - fromMillis) / (24L * 3600L * 1000L));
    }

    public static long timeBetween(long later, long earlier) {
        return later - earlier;
    }

    public static long multiply(long a, long b) {
        // A plain long product; an overflow wraps without an error.
        return a * b;
    }

    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and every field, so the calendar holds exactly the first
        // day of the month.
        calendar.clear();
        // The month argument counts from 1 but Calendar counts from 0: month 2 becomes Calendar's
        // 1, February, which gives 28 or 29 depending on the year.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static String formatFileSize(long size) {
        // Below 1024 the raw bytes are shown; 1536 gives "1.50KB" and 3 * 1024 * 1024 gives
        // "3.00MB". There is no larger unit, so gigabytes print as thousands of MB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024L) {
            return String.format(Locale.CHINA, "%.2fKB", size / 1024d);
        }
        return String.format(Locale.CHINA, "%.2fMB", size / (1024d * 1024d));
    }

    // ---------------------------------------------------------------- strings

    public static boolean isEmpty(String s) {
        // A whitespace-only string counts as empty too.
        return s == null || s.trim().length() == 0;
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text throws here and, like any failure in this block, returns an empty
            // string.
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0..255, so -1 prints as "ff"; %02x
                // keeps leading zeros, giving 32 characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** "key=value&..." of a bundle's entries, for the request log and the GET url. */
    public static String buildQuery(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        if (bundle == null) {
            // A null bundle gives an empty query.
            return "";
        }
        // Entries follow the bundle's key-set order, which is not sorted.
        for (String key : bundle.keySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Key and value are both percent-encoded; a null value becomes the text "null" through
            // String.valueOf.
            sb.append(Uri.encode(key)).append('=').append(Uri.encode(String.valueOf(bundle.get(key))));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- logging

    public static void logDebug(String tag, String msg) {
        // Neither argument reaches Log as null: a null tag is replaced by the class tag and a null
        // message by "null".
        Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }

    // ---------------------------------------------------------------- permissions, keyboard, activities

    public static boolean hasPermission(Context context, String permission) {
        // The permission is checked for this very process, by its own pid and uid.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a context that isn't an activity open the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        // Hiding the keyboard needs the window token of the focused view; with no focus, nothing
        // is done.
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The field keeps its cursor but the system keyboard doesn't open for it (the app's own keyboard types). */
    public static void bindEditView(Context context, EditText editText) {
        // Turning off the soft input first keeps focus from opening the keyboard again; the hide
        // call then closes a keyboard already showing.
        SecureInputHelper.disableSoftInput(editText);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void finishActivity(Activity activity) {
        // An activity that is already finishing is skipped, so finish isn't called twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Lights the screen for a moment (a message or a notice came in). */
    public static void wakeScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, not only keeps it
        // on.
        PowerManager.WakeLock lock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        // The timeout releases the lock by itself after three seconds, so no release call follows.
        lock.acquire(3000L);
    }

    /** Starts the launcher activity anew in a fresh task. */
    public static void restartApp(Activity activity) {
        // This package's launch intent points at its launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // CLEAR_TASK together with NEW_TASK drops the existing back stack, so only the
            // launcher activity remains.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        // The caller finishes even when no launch intent exists.
        activity.finish();
    }

    public static boolean isNetworkAvailable(Context context) {
        // A network that is still connecting counts as available.
        return NetworkUtil2.isNetworkAvailable(context, true);
    }

    // ---------------------------------------------------------------- packages and device

    /** The installed package, or null when it isn't installed. */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flag 0 asks only for the basic fields; a package that isn't installed throws, and
            // that is turned into null here.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // Empty rather than null when the info or its version name is missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // 0 when the package info can't be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** Starts another app's activity, handing it the token. */
    public static void launchApp(Context context, String packageName, String className, String token) {
        Intent intent = new Intent();
        if (TextUtils.isEmpty(className)) {
            // Without a class name the other app's launcher activity is used; when it has none,
            // the exception below is thrown instead of nothing happening.
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                throw new IllegalStateException("not installed: " + packageName);
            }
        } else {
            // With a class name that exact component is targeted; if it doesn't exist,
            // startActivity throws ActivityNotFoundException.
            intent.setComponent(new ComponentName(packageName, className));
        }
        // The token travels as the extra named "token"; NEW_TASK lets a non-activity context start
        // the activity.
        intent.putExtra("token", token);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The terminal's own code: its Android id, else its serial. */
    public static String getDeviceCode(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The serial is used only when ANDROID_ID is empty; if both are missing, an empty string
        // is returned.
        if (TextUtils.isEmpty(id)) {
            id = Build.SERIAL;
        }
        return id == null ? "" : id;
    }

    public static boolean isEmulator(Context context) {
        // Any single marker is enough, so a device whose build values match one of them is treated
        // as an emulator as well.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
    }

    // ---------------------------------------------------------------- files and photos

    public static String getFilePath(Context context, String fileName) {
        // App-specific external storage comes first, and internal files are used when it is
        // unavailable.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    public static String getThumbnailPath(Context context, String[] projection, String imageId) {
        Cursor cursor = null;
        try {
            // Looks up the thumbnail row of one image id. The projection must include the DATA
            // column, or getColumnIndex gives -1 and the read fails into the catch.
            cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[]{imageId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
            }
        } catch (Exception e) {
            Log.w(TAG, "thumbnail " + imageId, e);
        } finally {
            // The cursor is closed on every path, including the return from inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The rotation in degrees that the photo's EXIF orientation asks for. */
    public static int getRotationDegree(String path) {
        try {
            // A missing tag reads as NORMAL; flips and transposes also fall to 0, so only pure
            // rotations give a degree.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // An unreadable file gives 0, which leaves the image as it is.
            return 0;
        }
    }

    /** Copies the downloaded file into the folder and returns the copy. */
    public static File mergeFiles(File source, File dir) throws java.io.IOException {
        if (!dir.exists()) {
            // The result of mkdirs is not checked; if the folder can't be made, the output stream
            // below throws instead.
            dir.mkdirs();
        }
        File target = new File(dir, source.getName());
        // Copying a file onto itself would empty it before it was read, so when the canonical
        // paths are the same the file is returned at once.
        if (target.getCanonicalPath().equals(source.getCanonicalPath())) {
            return target;
        }
        // An existing target is overwritten, and both streams close even when the copy fails.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end and may fill less than the buffer, so only n bytes are
            // written each time.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
        return target;
    }

    // ---------------------------------------------------------------- bitmaps for printing

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // A null bitmap or any multiple of 360, including 0 and -360, returns the same bitmap
        // rather than a copy.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // A turn of 90 or 270 swaps width and height in the new bitmap; filtering smooths the
        // resampled edges.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        // The aspect ratio is kept: 800x600 scaled to width 384 gives round(600 * 0.48) = 288
        // rows, and never fewer than 1 so a thin image still gets a row.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scales to the printer's 384-dot line. */
    public static Bitmap scaleForPrint(Bitmap bitmap) {
        return scaleToWidth(bitmap, 384);
    }

    public static boolean isDarkPixel(int color) {
        // Weighted brightness in 0..255, with green counting most. A pixel is dark when it is
        // below 128 and at least half opaque, so transparent pixels count as light; pure red gives
        // 255 * 299 / 1000 = 76, which is dark.
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 < 128
                && Color.alpha(color) >= 128;
    }

    /** Black and white: each pixel dark enough becomes black, the rest white. */
    public static Bitmap toMonochrome(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // One int per pixel, so all w * h ints are held in memory at once.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = isDarkPixel(pixels[i]) ? Color.BLACK : Color.WHITE;
        }
        // The result is a new bitmap, and the source is left untouched.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * A new bitmap holding the first one at the origin and the second at the point, turned by the angle;
     * large enough for both, white behind.
     */
    public static Bitmap mergeBitmap(Bitmap first, Bitmap second, PointF at, int angle) {
        // The canvas must reach the far edge of the second bitmap at its offset. A 384x200 first
        // and a 100x50 second at (50, 180) give 384 by max(200, 230) = 230. The rotated corners
        // aren't counted, so a turned second bitmap can be clipped.
        int w = Math.max(first.getWidth(), (int) at.x + second.getWidth());
        int h = Math.max(first.getHeight(), (int) at.y + second.getHeight());
        // At least 1 by 1, since createBitmap rejects zero sizes.
        Bitmap result = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Areas neither bitmap covers stay white instead of transparent.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(first, 0, 0, null);
        // save and restore limit the rotation to the second bitmap.
        canvas.save();
        // The turn is about the second bitmap's centre, so it rotates in place at its point.
        canvas.rotate(angle, at.x + second.getWidth() / 2f, at.y + second.getHeight() / 2f);
        canvas.drawBitmap(second, at.x, at.y, null);
        canvas.restore();
        return result;
    }

    /**
     * A CODE 128 bar code of the text, the given size; the first flag writes the text under the bars,
     * the second (optional) centres the bars in a narrower band.
     */
    public static Bitmap renderTextBitmap(Context context, String contents, int width, int height, boolean... flags) {
        // Missing flags count as false, so a call without flags gives a plain full-width bar code.
        boolean showText = flags.length > 0 && flags[0];
        boolean narrow = flags.length > 1 && flags[1];
        // The text band is a quarter of the height, at least 12 px: a height of 80 gives 20, and a
        // height of 40 gives 12.
        int textHeight = showText ? Math.max(height / 4, 12) : 0;
        // Narrow uses three quarters of the width: 384 gives 288.
        int barWidth = narrow ? width * 3 / 4 : width;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        try {
            // The bars are requested at barWidth and at the height left over after the text band,
            // at least 1; the width of the returned matrix decides the centring below.
            BitMatrix matrix = new Code128Writer().encode(contents, BarcodeFormat.CODE_128, barWidth,
                    Math.max(height - textHeight, 1));
            Paint black = new Paint();
            black.setColor(Color.BLACK);
            // The matrix is centred across the full width: a 288-wide matrix on 384 leaves 48 on
            // each side.
            int left = (width - matrix.getWidth()) / 2;
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    if (matrix.get(x, y)) {
                        // One point is drawn per set cell, and the bars fill the top, above the
                        // text band.
                        canvas.drawPoint(left + x, y, black);
                    }
                }
            }
        } catch (Exception e) {
            // When the content can't be encoded, the bar area stays white and the text is still
            // drawn.
            Log.w(TAG, "bar code " + contents, e);
        }
        if (showText) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            // The text takes 90% of the band's height, and its baseline sits 2 px above the
            // bottom.
            paint.setTextSize(textHeight * 0.9f);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text is centred on the width, so descenders can reach the last two pixel rows.
            canvas.drawText(contents, width / 2f, height - 2, paint);
        }
        return result;
    }
}
