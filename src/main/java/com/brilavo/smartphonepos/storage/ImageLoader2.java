/*
 * Loads bitmaps for image views: loadInto answers from the caller's soft-reference cache or starts
 * a BitmapLoadThread whose BitmapHandler calls back later, and downloadBitmap fetches an image
 * over the network into a disk file and decodes it. A static list of urls being downloaded,
 * guarded by the class lock, lets loader threads detect a download in flight and defer to a
 * delayed retry. The context is static, so each constructor or getInstance call replaces the
 * context used by every load.
 */
package com.brilavo.smartphonepos.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Proxy;
import android.os.Handler;
import android.widget.ImageView;

import com.brilavo.smartphonepos.util.NetworkUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageLoader2 {
    /**
     * Created on the first getInstance call with fallback enabled, then reused.
     */
    private static ImageLoader2 instance;
    /**
     * Urls being downloaded; marking does not check for an existing entry, and remove drops only
     * the first occurrence.
     */
    private static List<String> loadingUrls;
    /**
     * Read by BitmapLoadThread and BitmapLoadRunnable for file paths and downloads.
     */
    static Context context;
    /**
     * When false, a disk miss in BitmapLoadThread ends with null instead of a download.
     */
    boolean fallbackEnabled;
    /**
     * BitmapLoadThread posts its delayed BitmapLoadRunnable retries to this handler.
     */
    Handler mainHandler;

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap, ImageView imageView, String str);
    }

    static {
        loadingUrls = new ArrayList();
    }

    public ImageLoader2(boolean enableFallback, Context ctx) {
        this.fallbackEnabled = false;
        this.mainHandler = new LoaderHandler(this);
        this.fallbackEnabled = enableFallback;
        context = ctx;
    }

    /**
     * ctx is stored even when an instance already exists, so the newest caller's context is used
     * from then on.
     */
    public static ImageLoader2 getInstance(Context ctx) {
        context = ctx;
        if (instance == null) {
            instance = new ImageLoader2(true, context);
        }
        return instance;
    }

    static synchronized boolean isLoading(String url) {
        boolean result = false;
        if (url == null || url.equals("") || url.equals("http://")) {
            return result;
        }
        int index = -1;
        for (int i = 0; i < loadingUrls.size(); i++) {
            if (url.equals(loadingUrls.get(i))) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            return true;
        }
        return result;
    }

    // type 0 queries, 1 marks as loading, 2 clears the mark
    public static synchronized boolean updateLoadingState(String url, int type) {
        boolean result = false;
        // Only case 0 can return true; marking and clearing return false, and any other type
        // changes nothing.
        switch (type) {
            case 0:
                result = isLoading(url);
                break;
            case 1:
                // A url marked twice stays listed until it has been cleared twice.
                loadingUrls.add(url);
                break;
            case 2:
                loadingUrls.remove(url);
                break;
        }
        return result;
    }

    /**
     * Returns the cached bitmap at once if its soft reference still holds one; otherwise returns
     * null, and the callback later receives the result, which may be null.
     */
    public Bitmap loadInto(HashMap<String, SoftReference<Bitmap>> cache, String imageUrl, ImageView iv, BitmapCallback callback, int w, int h) {
        String wth_base_url;
        // The tag holds the raw url, while the cache and loading list use the base-prefixed form.
        iv.setTag(imageUrl);
        wth_base_url = withBaseUrl(imageUrl);
        synchronized (cache) {
            if (cache.containsKey(wth_base_url)) {
                Bitmap bmp = cache.get(wth_base_url).get();
                if (bmp != null) {
                    return bmp;
                }
            }
        }
        // A new thread starts on every miss; duplicate downloads of one url are held back only by
        // the loading list inside the thread.
        new BitmapLoadThread(this, wth_base_url, w, h, cache, new BitmapHandler(this, iv, imageUrl, callback)).start();
        return null;
    }

    public static String withBaseUrl(String upath) {
        return (upath.indexOf("http://") == 0 || upath.indexOf("https://") == 0) ? upath : "http://api.imagehost.example/" + upath;
    }

    /**
     * Keys here are file paths, not urls. A cleared or recycled cached bitmap counts as a miss and
     * the file is decoded again.
     */
    public Bitmap getBitmap(HashMap<String, SoftReference<Bitmap>> cache, String path) {
        if (cache == null || path == null) {
            return null;
        }
        Bitmap bitmap = null;
        synchronized (cache) {
            if (cache.containsKey(path)) {
                bitmap = (Bitmap) ((SoftReference) cache.get(path)).get();
                if (!(bitmap == null || bitmap.isRecycled())) {
                    return bitmap;
                }
            }
        }
        bitmap = FileUtils.decodeBitmap(path);
        // Only a usable bitmap is cached, so a failed decode is retried on the next call.
        if (!(bitmap == null || bitmap.isRecycled())) {
            synchronized (cache) {
                cache.put(path, new SoftReference(bitmap));
            }
        }
        return bitmap;
    }

    /**
     * Marks the url as loading for the whole call and clears the mark in finally, whatever
     * happens.
     */
    public static Bitmap downloadBitmap(String url, Context ctx, int w, int h) {
        updateLoadingState(url, 1);
        Bitmap bitmap = null;
        String save_path = "";
        FileOutputStream fos = null;
        InputStream inputStream = null;
        try {
            URL bmUrl;
            // The network type from NetworkUtil2 decides how the stream opens: some types open
            // none, some use URL.getContent, and all others use an HttpURLConnection.
            switch (NetworkUtil2.getNetworkType(ctx)) {
                case 1:
                case 5:
                case 7:
                case 9:
                    // No stream is opened for these types, so no bytes are copied below.
                    bmUrl = null;
                    inputStream = null;
                    break;
                case 2:
                case 3:
                case 4:
                case 6:
                case 8:
                    bmUrl = new URL(url);
                    inputStream = (InputStream) bmUrl.getContent();
                    break;
                default:
                    // The system default proxy is used for the connection when one is set.
                    String Host = Proxy.getDefaultHost();
                    HttpURLConnection conn;
                    if (Host != null) {
                        int Port = Proxy.getDefaultPort();
                        java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(Host, Port));
                        bmUrl = new URL(url);
                        conn = (HttpURLConnection) bmUrl.openConnection(proxy);
                        conn.connect();
                    } else {
                        bmUrl = new URL(url);
                        conn = (HttpURLConnection) bmUrl.openConnection();
                        // Identity encoding asks the server not to compress, so the saved bytes
                        // are the image itself.
                        conn.setRequestProperty("Accept-Encoding", "identity");
                    }
                    inputStream = conn.getInputStream();
                    break;
            }
            save_path = "";
            // getFile is the url's path plus query; for example /img/a.png gives png, and when
            // neither .png nor .jpg appears the format is null.
            String fileName = (bmUrl == null ? new URL(url) : bmUrl).getFile();
            String format_file;
            if (fileName.indexOf(".png") == -1 && fileName.indexOf(".jpg") == -1) {
                format_file = null;
            } else {
                format_file = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            }
            // The name derived from the full url keys both candidate lookup paths and the download
            // path.
            String file_name = FileUtils.md5(url, false);
            String url_pic = FileUtils.buildFilePath(file_name, format_file, ctx, 0);
            File file = new File(url_pic);
            if (!file.exists()) {
                url_pic = FileUtils.buildFilePath(file_name, format_file, ctx, 1);
                file = new File(url_pic);
            }
            if (file.exists()) {
                // Already cached on disk; nothing is downloaded
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } else {
                save_path = FileUtils.buildDownloadPath(file_name, format_file, ctx);
                if (inputStream != null) {
                    FileUtils.ensureFile(save_path, ctx);
                    fos = new FileOutputStream(save_path);
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int len = inputStream.read(buffer, 0, 1024);
                        if (len == -1) {
                            break;
                        }
                        fos.write(buffer, 0, len);
                    }
                    // Both streams are nulled on success so the cleanup after the try does not
                    // close them again.
                    fos.close();
                    fos = null;
                    inputStream.close();
                    inputStream = null;
                }
                bitmap = FileUtils.decodeSampledBitmap(save_path, w, h, true);
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
            if (!(save_path == null || save_path.equals(""))) {
                FileUtils.deleteFile(save_path);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (!(save_path == null || save_path.equals(""))) {
                FileUtils.deleteFile(save_path);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (!(save_path == null || save_path.equals(""))) {
                FileUtils.deleteFile(save_path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!(save_path == null || save_path.equals(""))) {
                FileUtils.deleteFile(save_path);
            }
        } finally {
            // Clearing here keeps a failed download from leaving the url marked, which would send
            // later loads of it down the delayed retry path.
            updateLoadingState(url, 2);
        }
        // Only an exception can leave a stream open here, since the success paths null both.
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
