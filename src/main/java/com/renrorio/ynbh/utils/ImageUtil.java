/*
 * Two-level image loading. loadImage returns a bitmap from disk at once, or returns null and
 * queues a download on ThreadPoolManager, whose result comes back to the main thread through a
 * shared Handler. download writes to a .tmp file first and renames it afterwards, so a partial
 * download never takes the final cache name. md5 gives callers a fixed-length file name for a URL.
 */
package com.renrorio.ynbh.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 图片缓存：图片以其地址的 md5 为文件名存在本地，已缓存的直接返回，否则后台下载后回调。
 */
public class ImageUtil {
	/**
	 * Bound to the main looper, so callbacks run where they can touch views.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void loadImage(Bitmap bitmap, String imagePath);
	}

	/**
	 * 字符串的 md5（32 位小写十六进制）
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps the leading zero of small bytes, so the 16 digest bytes always give
				// exactly 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * imagePath 处已有缓存时直接返回该图片；否则返回 null，并在后台从 imageUrl 下载、存到 imagePath，
	 * 完成后在主线程调用 callback（下载失败时图片为 null）。
	 */
	public static Bitmap loadImage(final String imagePath, final String imageUrl, final ImageCallback callback) {
		if (new File(imagePath).exists()) {
			// A file that exists but cannot be decoded falls through to a fresh download.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			if (bitmap != null) {
				return bitmap;
			}
		}
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(imageUrl, new File(imagePath));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Called even when the download failed, with a null bitmap, so the
						// callback must handle null.
						callback.loadImage(bitmap, imagePath);
					}
				});
			}
		});
		return null;
	}

	/**
	 * 下载图片存到 file，返回解码后的图片；失败返回 null。
	 */
	public static Bitmap download(String imageUrl, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(HttpUtil.TIMEOUT);
			conn.setReadTimeout(HttpUtil.TIMEOUT);
			InputStream in = conn.getInputStream();
			// Creates the cache directory on first use; a path with no parent throws here, and the
			// catch turns that into null.
			file.getParentFile().mkdirs();
			File tmp = new File(file.getPath() + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			// The rename comes only after the whole stream is written, so a half-written file
			// never sits at the final path.
			tmp.renameTo(file);
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
