package com.brilavo.smartphonepos.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * The class is responsible for the image loading operation.
 */

public class ImageLoader{
	
	
    /**
     * The loading request of image
     */
    class LoadRequest {
        String imagePath;
        ImageView imageView;
        Bitmap bitmap;
        LoadCallback callback;
    }

    /**
     * This is the call back interface whenever the loading done.
     */
    public interface LoadCallback {
        public void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * The enumeration of the threading pool tasks order
     */
    public enum TaskOrder {
        FIFO, LIFO
    }

    private static ImageLoader instance;
    private LruCache<String, Bitmap> memoryCache;
    private LinkedList<Runnable> taskQueue;
    /**
     * Stays null until the dispatch thread has built its handler; addTask waits on dispatcherReady
     * in that case.
     */
    Handler dispatchHandler;
    ExecutorService threadPool;
    /**
     * Starts with one permit per pool thread (threadCount).
     */
    volatile Semaphore threadPermits;
    private Thread dispatchThread;
    // default num of the running task
    private int pendingCount = 1;
    private TaskOrder taskOrder = TaskOrder.LIFO;

    // let the main thread wait the child thread's initialization done
    volatile Semaphore dispatcherReady = new Semaphore(0);

    /**
     * Created lazily on the first loadImage call, not in the constructor.
     */
    Handler resultHandler;

    /**
     * Constructor
     * 
     * @see {#getDefaultInstance()}
     */
    private ImageLoader(int threadCount,
                        TaskOrder order) {
        initialize(threadCount, order);
    }

    /**
     * Calculate the sample size for the bitmap decoding. we return a number >=
     * 1; if the rquest size is greater than the source size, we return 1, means
     * there is no need to resize it
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        // The result stays 1 unless the source is larger than the request in both dimensions.
        // Example: a width of 4000 against a reqWidth of 1000 gives round(4.0) = 4.
        final int width = options.outWidth;
        int inSampleSize = 1; 
        if (width > reqWidth && height > reqHeight){
            // One ratio is taken from each dimension
            final float scaleWidth = (float)width / (float)reqWidth;
            final float scaleHeight = (float)height / (float)reqHeight;
            inSampleSize = (int)Math.max(Math.round(scaleWidth), Math.round(scaleHeight));
        }
        return inSampleSize;
    }



    /**
     * Get the size from the bitmap resouce. return 0, if it is set to
     * WRAP_CONTENT
     **/
    private static int getImageViewField(Object object, String fieldName) {
        // Reads a private ImageView field by reflection. A missing field, a failed read, a value
        // of 0 or less, or Integer.MAX_VALUE (no limit) all give 0, so the caller moves on to its
        // next fallback.
        int value;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            value = (Integer) field.get(object);
            if (value <= 0 || value >= Integer.MAX_VALUE) {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }

        try {
            Log.e("TAG","" + value);
        } catch (Exception e) {
            // ignore it
        }
        return value;

    }

    /**
     * Ensure the bitmap within the scale and size
     * 
     * @param maxSize
     *            the max size scale
     */
    final Bitmap decodeSampledBitmap(String bitmapPath, int maxSize,int viewHeight,int degree) {
        // decode bounds only
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapPath, options);

        // decode the bitmap to the above size
        options.inSampleSize = calculateInSampleSize(options,maxSize,viewHeight);
        // Keeps the source aspect ratio at viewHeight. Example: a 2000x1000 source at viewHeight
        // 300 gives 600.
        int outputWidth = (int) (((float)options.outWidth/(float)options.outHeight) * viewHeight);

        options.outHeight = viewHeight;
        options.outWidth = outputWidth;



        // The second pass allocates the pixels, using the inSampleSize chosen above.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        // On OutOfMemoryError the error is not rethrown. If decoding fails, null is returned. If
        // only the rotation fails, the unrotated decode is returned.
        try {
            bitmap = BitmapFactory.decodeFile(bitmapPath, options);
            bitmap = ScreenUtil.rotateBitmap(bitmap,degree);
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        }
        return bitmap;
    }

    class ImageSize {
        int width;
        int height;
    }

    ImageSize getImageViewSize(ImageView imageView) {
        ImageSize imageSize = new ImageSize();
        DisplayMetrics displayMetrics = imageView.getContext()
                .getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();

        // Each size falls back in order: measured size (skipped for WRAP_CONTENT), layout size,
        // max size, then screen size. MATCH_PARENT is negative, so it also falls through.
        int width = params.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView
                .getWidth(); // Get actual image width
        if (width <= 0)
            width = params.width; // Get layout width parameter
        if (width <= 0)
            width = getImageViewField(imageView, "mMaxWidth"); // Check maxWidth
        if (width <= 0)
            width = displayMetrics.widthPixels;

        int height = params.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView
                .getHeight(); // Get actual image height
        if (height <= 0)
            height = params.height; // Get layout height parameter
        if (height <= 0)
            height = getImageViewField(imageView, "mMaxHeight"); // Check
                                                                 // maxHeight
        if (height <= 0)
            height = displayMetrics.heightPixels;
        imageSize.width = width;
        imageSize.height = height;
        return imageSize;
    }


    /**
     * Get the singleton instance of the ImageLoader
     * 
     * @param threadCount
     *            the max count of loading task in the pool
     * @param order
     *            the task ordering in the task queue, LIFO is the default value
     * @return the single instance of the ImageLoader
     */
    public static ImageLoader getInstance(int threadCount, TaskOrder order) {
        // The arguments only take effect on the call that creates the instance; later calls return
        // it unchanged.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                instance = new ImageLoader(threadCount, order);
            }
        }
        return instance;
    }

    /**
     * Blocks until the dispatch thread has published its handler, then queues the task and signals
     * with message 0x110.
     */
    private synchronized void addTask(Runnable runnable) {
        try {
            // the dispatcher thread instance may be not initialized,
            // we should ensure it initialized correctly
            if (dispatchHandler == null) {
                dispatcherReady.acquire();
            }
        } catch (InterruptedException e) {
        }
        taskQueue.add(runnable);
        dispatchHandler.sendEmptyMessage(0x110);

    }

    /**
     * Only the first bitmap for a key is kept. Later puts for that key, and null values, are
     * ignored.
     */
    void putBitmap(String key, Bitmap value) {
        if (getBitmap(key) == null && value != null) {
            memoryCache.put(key, value);
        }
    }

    final Bitmap getBitmap(String key) {
        return memoryCache.get(key);
    }

    /**
     * Get the default instance of the ImageLoader, the cache max number is the
     * 1/8 of the VM max memory
     * 
     * @return the default instance of the ImageLoader
     */
    public static ImageLoader getDefaultInstance() {
        // If getInstance created the instance first, its thread count and order are kept.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                // using 1 thread as default in the task pool
                // the loading order is LIFO as default too
                instance = new ImageLoader(1, TaskOrder.LIFO);
            }
        }
        return instance;
    }


    /*
     * Initialize the ImageLoader, will be called by the ImageLoader's
     * constructor, receiving all the same args to ImageLoader constructor
     */
    private void initialize(int threadCount, TaskOrder order) {
        // The dispatch thread starts first, but its handler may appear later; addTask waits for
        // it.
        dispatchThread = new LooperThread(this);
        dispatchThread.start();
        // get app max available memory
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // use 1/8 as image cache
        int cacheSize = maxMemory / 8;
        memoryCache = new BitmapCache(this, cacheSize);
        threadPool = Executors.newFixedThreadPool(threadCount);
        threadPermits = new Semaphore(threadCount);
        taskQueue = new LinkedList<Runnable>();
        taskOrder = order == null ? TaskOrder.LIFO : order;
    }

    /**
     * FIFO serves the oldest request and LIFO the newest. An empty queue makes LinkedList throw
     * NoSuchElementException.
     */
    final synchronized Runnable takeTask() {
        if (taskOrder == TaskOrder.FIFO) {
            return taskQueue.removeFirst();
        } else if (taskOrder == TaskOrder.LIFO) {
            return taskQueue.removeLast();
        }
        return null;
    }

    /**
     * Loading the image via a imagePath into a specified ImageView, and without
     * any callback listener
     * 
     * @param imagePath
     *            the imagePath
     * @param imageView
     *            the ImageView to be displayed its resource
     * @param loadPolicy
     *            the load policy of the ImageView
     * @param isDeviceIdle
     *            whether a load task is started when the bitmap is not cached
     * @return return null for the first time call if there aren't the resource
     *         in cache
     */
    public Bitmap loadImage(final String imagePath, ImageView imageView,
                            int loadPolicy, int defaultResId, boolean isDeviceIdle) {
        return loadImage(imagePath, imageView, loadPolicy, 
        		defaultResId, isDeviceIdle, null);
    }


    /**
     * Loading the image via a imagePath into a specified ImageView, and setting
     * a callback interface
     * 
     * @param imagePath
     *            the imagePath
     * @param imageView
     *            the ImageView to be displayed its resource
     * @param loadPolicy
     *            the load policy of the ImageView
     * @param isDeviceIdle
     *            whether a load task is started when the bitmap is not cached
     * @param callback
     *            the real loaded callback, which means that this LoadCallback
     *            interface will be called when the image loaded done. but will
     *            not work if the image comes from the memory cache.
     * @return return null for the first time call if there aren't the resource
     *         in cache
     */
    public Bitmap loadImage(final String imagePath, ImageView imageView,
    		int loadPolicy, int defaultResId, boolean isDeviceIdle, LoadCallback callback) {
        imageView.setTag(imagePath);

        if (resultHandler == null) {
            resultHandler = new ImageResultHandler(this);
        }

        Bitmap bitmap = getBitmap(imagePath);
        // A recycled cached bitmap counts as a miss but is still returned as is. When isDeviceIdle
        // is false, nothing is queued.
        if ((bitmap == null || bitmap.isRecycled()) && isDeviceIdle) {
            addTask(new LoadTask(this , imageView, imagePath, loadPolicy,
                    callback));
        }
        return bitmap;
    }

    /**
     * Clear all the memory cache
     */
    public void clearCache() {
        // Iterates over a snapshot, so removing entries does not disturb the loop.
        final Map<String, Bitmap> map = memoryCache.snapshot();
        Set<String> keySet = map.keySet();
        for (final String key : keySet) {
            removeFromCache(key);
        }
    }

    public void removeFromCache(String key) {
        if (getBitmap(key) != null) {
            // Removed bitmaps are recycled, so any copy handed out earlier becomes unusable.
            Bitmap bitmap = memoryCache.remove(key);
            Logger.logInfo("clearKey",key);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                Logger.logInfo("clearImg",key);
            }
        }

    }

}
