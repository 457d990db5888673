/*
 * Loads bitmaps for image URLs, keeping a local copy of each download under a name built from the
 * MD5 of the URL. The two static loaders open a remote stream in a way chosen by the network type
 * from NetworkUtil2. They look for a stored copy in two locations, copy the stream to storage when
 * none exists, and decode a bitmap limited to a maximum size. A static list shared by all
 * instances records URLs whose load is in progress: each load adds its URL first and removes it in
 * a finally block, and isLoading reads it. display answers from a caller-owned map of soft
 * references when it can, and otherwise starts an ImageLoadThread that reports through an
 * ImageViewHandler.
 */
package com.brilavo.smartphonepos.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Proxy;
import android.os.Handler;
import android.widget.ImageView;

import com.brilavo.smartphonepos.util.NetworkUtil2;

import java.io.File;
import java.io.FileInputStream;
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

public class ImageLoader {
	Handler handler = new OwnerHandler(this);
	boolean enabled = false;
	Context context;
	/**
	 * This is a List, not a set, so the same URL can appear twice when two loads overlap. Each
	 * remove deletes one occurrence, so the URL stays marked until both loads finish. All access
	 * goes through the synchronized static methods, which share the class lock.
	 */
	private static List<String> loadingImageUrls = new ArrayList<String>();

	public interface ImageLoadedListener {
		public void onImageLoaded(Bitmap bitmap, ImageView view, String url);
	}

	public ImageLoader(boolean enabled, Context context) {
		this.enabled = enabled;
		this.context = context;
	}

	/**
	 * Returns the decoded bitmap, or null when any caught failure occurs; the failure is printed
	 * rather than thrown. For network types 1, 5, 7 and 9 no remote stream is opened, so only a
	 * stored copy can supply the image.
	 */
	public static Bitmap loadScaledBitmap(String fileUrl, Context context,
			int maxWidth, int maxHeight) {
		int sampleSize = 1;
		String filePath = "";
		InputStream urlStream = null;
		FileInputStream fileStream = null;
		FileOutputStream outputStream = null;
		Bitmap bitmap = null;

		updateLoadingState(fileUrl, 1);
		try {
			// open the remote stream according to the network type
			switch (NetworkUtil2.getNetworkType(context)) {
			case 1:
			case 5:
			case 7:
			case 9:
				urlStream = null;
				break;
			case 2:
			case 3:
			case 4:
			case 6:
			case 8:
				// The cast relies on getContent yielding an InputStream for this URL; any other
				// content object raises ClassCastException, which the generic Exception handler
				// catches.
				urlStream = (InputStream) new URL(fileUrl).getContent();
				break;
			default:
				// android.net.Proxy reports the system proxy host, or null when there is none;
				// when one is set, the connection goes through an HTTP proxy at that host and
				// port.
				String defaultHost = Proxy.getDefaultHost();
				HttpURLConnection conn;
				if (defaultHost != null) {
					java.net.Proxy proxy = new java.net.Proxy(
							java.net.Proxy.Type.HTTP,
							new InetSocketAddress(defaultHost,
									Proxy.getDefaultPort()));
					conn = (HttpURLConnection) new URL(
							fileUrl).openConnection(proxy);
					conn.connect();
				} else {
					conn = (HttpURLConnection) new URL(
							fileUrl).openConnection();
					conn.setConnectTimeout(10000);
					// Asking for identity encoding keeps the server from compressing the body, so
					// the bytes written to disk are the image file itself.
					conn.setRequestProperty("Accept-Encoding", "identity");
				}
				urlStream = conn.getInputStream();
				break;
			}

			// filePath stays empty until a download path is chosen below, so a failure before that
			// point makes the catch handlers delete nothing.
			filePath = "";

			// see if the file exists
			String fileName = FileUtils.md5(fileUrl, false);
			File file = new File(FileUtils.resolveDownloadPathWithMode(fileName,
					context, 0));
			if (!file.exists()) {
				file = new File(FileUtils.resolveDownloadPathWithMode(fileName,
						context, 1));
			}

			// The remote stream opened above is not read on this path; it is closed after the
			// finally block.
			if (file.exists()) {
				// file exists locally so decode it from there
				fileStream = new FileInputStream(file);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the image dimensions and allocates no pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.toString(), options);
				// Sampling applies only when both sides exceed their limits; an 800 x 50 image
				// with limits 200 x 100 keeps sampleSize 1 and decodes at full size.
				if (maxWidth > 0 && maxHeight > 0
						&& options.outWidth > maxWidth
						&& options.outHeight > maxHeight) {
					float width = maxWidth;
					// For example, an 800 x 400 image with maxWidth 200 and maxHeight 100 gives
					// max(round(800 / 200), round(400 / 100)) = 4, which decodes at a quarter size.
					sampleSize = Math.max(Math.round(options.outWidth / width),
							Math.round(options.outHeight / (float) maxHeight));
					options.outHeight = maxHeight;
					options.outWidth = maxWidth;
				}
				options.inSampleSize = sampleSize;
				options.inJustDecodeBounds = false;
				// The bounds pass read the file by path, so fileStream is still at its start for
				// this full decode.
				bitmap = BitmapFactory.decodeStream(fileStream, null, options);
				fileStream.close();
			} else {
				// file doesn't exist locally
				filePath = FileUtils.resolveDownloadPath(fileName, context);

				if (urlStream != null) {
					// copy the url stream to local storage
					FileUtils.ensureFile(filePath, context);
					outputStream = new FileOutputStream(filePath);
					// The stream is copied in chunks of up to 1024 bytes until read returns -1; a
					// 2500-byte body might arrive as 1024, 1024 and 452.
					byte[] bytes = new byte[1024];
					int offset;

					do {
						offset = urlStream.read(bytes, 0, 1024);
						if (offset == -1) {
							break;
						}
						outputStream.write(bytes, 0, offset);
					} while (true);
					outputStream.close();

					// close the url stream because we copied it to local
					// storage
					urlStream.close();
					urlStream = null;
				}

				bitmap = FileUtils.decodeSampledBitmap(filePath,
						maxWidth, maxHeight, true);
			}
		} catch (OutOfMemoryError ome) {
			System.gc();
			ome.printStackTrace();
			if (filePath != null && !filePath.equals("")) {
				FileUtils.deleteFile(filePath);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (filePath != null && !filePath.equals("")) {
				FileUtils.deleteFile(filePath);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (filePath != null && !filePath.equals("")) {
				FileUtils.deleteFile(filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (filePath != null && !filePath.equals("")) {
				FileUtils.deleteFile(filePath);
			}
		} finally {
			// The URL leaves the loading list whether the load succeeded or failed.
			updateLoadingState(fileUrl, 2);
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The copy path closes these streams and sets urlStream to null, so this cleanup only
		// handles streams left open by the stored-copy path or by a failure.
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (urlStream != null) {
			try {
				urlStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * Action 0 queries the state and is the only action that can return true; 1 marks the URL as
	 * loading and 2 clears one mark. Any other value does nothing and returns false.
	 */
	public static synchronized boolean updateLoadingState(String imageUrl, int action) {
		switch (action) {
		case 0:
			// Check state for this imageUrl
			return isLoading(imageUrl);
		case 1:
			// mark as loading
			loadingImageUrls.add(imageUrl);
			break;
		case 2:
			// no longer loading
			loadingImageUrls.remove(imageUrl);
			break;
		}
		return false;
	}

	/**
	 * Works like loadScaledBitmap but opens a stream for every network type. When a stored copy
	 * already exists it returns null without decoding, so a non-null result only comes from a
	 * fresh download.
	 */
	public static Bitmap downloadBitmap(String fileUrl, Context context,
			int maxWidth, int maxHeight) {
		// requestedUrl keeps the URL as given, because fileUrl is rewritten in the first branch;
		// the storage name and the loading-state removal both use this unchanged value.
		String requestedUrl = fileUrl;
		String filePath = "";
		InputStream fileStream = null;
		FileOutputStream outputStream = null;
		Bitmap bitmap = null;

		updateLoadingState(fileUrl, 1);
		try {

			// set up the HTTP client for downloading
			URL url = null;
			switch (NetworkUtil2.getNetworkType(context)) {
			case 1:
			case 5:
			case 7:
				// go through the WAP gateway, passing the real host in a header
				fileUrl = fileUrl.replaceFirst("^https?://", "");
				int splitIndex = fileUrl.indexOf("/");
				String proxiedHost = fileUrl.substring(0, splitIndex);
				String url2 = "http://10.0.0.172" + fileUrl.substring(splitIndex);

				url = new URL(url2);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestProperty("X-Online-Host", proxiedHost);
				urlConnection.connect();
				fileStream = urlConnection.getInputStream();
				break;
			case 2:
			case 3:
			case 4:
			case 6:
			case 8:
				url = new URL(fileUrl);
				fileStream = (InputStream) url.getContent();
				break;
			case 9:
				// This network type goes through a fixed HTTP proxy on port 80.
				java.net.Proxy proxy = new java.net.Proxy(
						java.net.Proxy.Type.HTTP,
						new InetSocketAddress("10.0.0.200",
								80));
				url = new URL(fileUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection(proxy);
				conn.connect();
				InputStream inputStream = conn.getInputStream();
				fileStream = inputStream;
				break;
			default:
				String defaultHost = Proxy.getDefaultHost();
				if (defaultHost != null) {
					java.net.Proxy proxy1 = new java.net.Proxy(
							java.net.Proxy.Type.HTTP,
							new InetSocketAddress(defaultHost,
									Proxy.getDefaultPort()));
					url = new URL(fileUrl);
					HttpURLConnection conn1 = (HttpURLConnection) url.openConnection(proxy1);
					conn1.connect();
					fileStream = conn1.getInputStream();
				} else {
					url = new URL(fileUrl);
					HttpURLConnection conn2 = (HttpURLConnection) url.openConnection();
					// As in loadScaledBitmap, identity encoding keeps the stored bytes
					// uncompressed.
					conn2.setRequestProperty("Accept-Encoding", "identity");
					fileStream = conn2.getInputStream();
				} 
				break;
			}
			
			
			filePath = "";
			url.getFile();

			// see if the file exists
			String fileName = FileUtils.md5(requestedUrl, false);
			File file = new File(FileUtils.resolveDownloadPathWithMode(fileName, context, 0));
			if (!file.exists()) {
				file = new File(FileUtils.resolveDownloadPathWithMode(fileName, context, 1));
			}

			if (file.exists()) {
				// already stored locally: drop the remote stream, nothing is decoded
				if (fileStream != null) {
					fileStream.close();
					fileStream = null;
				}				
			} else {
				filePath = FileUtils.resolveDownloadPath(fileName, context);

				if (fileStream != null) {
					// copy the url stream to local storage
					FileUtils.ensureFile(filePath, context);
					outputStream = new FileOutputStream(filePath);
					byte[] bytes = new byte[1024];
					int offset;

					do {
						offset = fileStream.read(bytes, 0, 1024);
						if (offset == -1) {
							break;
						}
						outputStream.write(bytes, 0, offset);
					} while (true);
					outputStream.close();

					// close the fileStream because we copied it to local
					// storage
					fileStream.close();
					fileStream = null;
				}

				bitmap = FileUtils.decodeSampledBitmap(filePath, maxWidth, maxHeight, true);
			}
		} catch (OutOfMemoryError ome) {
			System.gc();
			ome.printStackTrace();
			if (filePath != null && !filePath.equals("")) {
				FileUtils.deleteFile(filePath);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (filePath != null && !filePath.equals("")) {
				FileUtils.deleteFile(filePath);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (filePath != null && !filePath.equals("")) {
				FileUtils.deleteFile(filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (filePath != null && !filePath.equals("")) {
				FileUtils.deleteFile(filePath);
			}
		} finally {
			// requestedUrl is used here so the string removed matches the one added before any
			// rewrite.
			updateLoadingState(requestedUrl, 2);
		}

		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (fileStream != null) {
			try {
				fileStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	static synchronized boolean isLoading(String url) {

		if (url == null || url.equals("") || url.equals("http://")) {
			// an empty url is never reported as loading
			return false;
		}
		int index = -1;
		// A linear scan under the class lock; its cost grows with the number of loads in progress.
		for (int i = 0; i < loadingImageUrls.size(); i++) {
			String loadingUrl = loadingImageUrls.get(i);
			if (url.equals(loadingUrl)) {
				index = i;
				break;
			}
		}

		if (index > -1) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the cached bitmap at once when the map still holds it. Otherwise it starts a
	 * background load and returns null, and the result arrives later through the ImageViewHandler.
	 * The view's tag records fileUrl as given, without any added scheme.
	 */
	public Bitmap display(HashMap<String, SoftReference<Bitmap>> map,
			String fileUrl, ImageView imageView, ImageLoadedListener listener,
			int maxWidth, int maxHeight) {
		imageView.setTag(fileUrl);
		String fullUrl = fileUrl;
		if (fullUrl.indexOf("https://") != 0 && fullUrl.indexOf("http://") != 0) {
			fullUrl = "https://" + fullUrl;
		}

		// check our SoftReferenced map of bitmaps first
		synchronized (map) {
			if (map.containsKey(fullUrl)) {
				Bitmap bitmap = map.get(fullUrl).get();
				if (bitmap != null) {
					return bitmap;
				}
			}
		}

		ImageViewHandler imageViewHandler = new ImageViewHandler(this,
				imageView, fileUrl, listener);

		ImageLoadThread imageLoadThread = new ImageLoadThread(this, fullUrl,
				maxWidth, maxHeight, map, imageViewHandler);
		// Each call that misses the cache starts a new thread.
		imageLoadThread.start();

		return null;
	}
}
