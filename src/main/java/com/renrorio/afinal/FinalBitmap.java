/*
 * Loads images by address on a pool of three background threads and sets them on the main thread.
 * The first context passed to create builds the single shared instance, and later calls reuse it.
 * Each task first decodes a file in the app cache's afinal folder, named by ImageUtil.md5 of the
 * address. If that gives nothing, it calls ImageUtil.download with the same file. When no bitmap
 * comes back, the view is left as it was.
 */
package com.renrorio.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.renrorio.ynbh.utils.ImageUtil;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片显示：按地址在后台加载图片（先查应用缓存目录，再下载），加载完在主线程放进 ImageView。
 * 列表行复用 ImageView 时，只显示它最后一次请求的图片。
 */
public class FinalBitmap {
	private static FinalBitmap instance;
	private final File cacheDir;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/** 每个 ImageView 最后请求的地址 */
	private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	private FinalBitmap(Context context) {
		cacheDir = new File(context.getApplicationContext().getCacheDir(), "afinal");
	}

	public static synchronized FinalBitmap create(Context context) {
		if (instance == null) {
			instance = new FinalBitmap(context);
		}
		return instance;
	}

	public void display(final ImageView imageView, final String url) {
		synchronized (requests) {
			requests.put(imageView, url);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(cacheDir, ImageUtil.md5(url));
				Bitmap cached = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
				final Bitmap bitmap = cached != null ? cached : ImageUtil.download(url, file);
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (requests) {
							// This drops stale results. If view V asks for A and then B, a late A
							// still arrives, but V's latest entry is now B, so A is not shown.
							// WeakHashMap keys do not keep views alive.
							if (url.equals(requests.get(imageView))) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		});
	}
}
