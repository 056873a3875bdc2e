/*
 * Turns pictures into Base64 text, either by PNG-encoding an in-memory Bitmap or by reading a
 * file's raw bytes. It also shows remote images through the shared ImageLoader singleton, using
 * one of two lazily built option sets. downloadImage and downloadAvatar differ only in the
 * placeholder used while loading, for an empty URI and on failure: a transparent color or a
 * default head drawable. getBitmap2Request fetches and decodes an image with HttpURLConnection on
 * the calling thread and blocks until it is done.
 */
package com.prisatix.caoying.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prisatix.caoying.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
	/**
	 * Shared by both download methods and returned by getImageLoader. The library needs
	 * ImageLoader.init to have run before displayImage, and this class never calls it.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Built on the first downloadImage call and reused for every later call.
	 */
	private static DisplayImageOptions options;

	public BitmapUtils() {

	}

	/**
	 * 图片转换城字符串
	 * 
	 * @param bitmap
	 * @return
	 */
	public static String Bitmap2String(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// For PNG the quality argument 100 is ignored, because PNG is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] photoByte = baos.toByteArray();
		// Integer division truncates: a 1500-byte result logs "1k", and anything under 1024 bytes
		// logs "0k".
		Log.e("photoByte.length", photoByte.length / 1024 + "k");
		String imgurl = "";
		if (photoByte != null && photoByte.length > 0) {
			// Base64 output is about 4/3 of the input, so 3000 bytes give 4000 characters.
			// Base64.DEFAULT also inserts line breaks.
			imgurl = Base64.encodeToString(photoByte, Base64.DEFAULT);
			Log.e("imgurl.length", imgurl.length() / 1024 + "k");
		}
		return imgurl;
	}

	/**
	 * 获取字符串
	 * 
	 * @param filepath
	 * @return
	 */
	public static String getBitmapStringFromFile(String filepath) {
		File file = new File(filepath);
		InputStream is = null;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing or unreadable file gives no picture, as an empty one does.
			return "";
		}
		// The whole file is held in memory. An empty file gives a zero-length buffer, so the
		// method returns the empty string.
		byte[] photoByte = new byte[(int) file.length()];
		try {
			is.read(photoByte);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("photoByte.length", photoByte.length / 1024 + "k");
		String imgstring = "";
		if (photoByte != null && photoByte.length > 0) {
			imgstring = Base64.encodeToString(photoByte, Base64.DEFAULT);
			Log.e("imgstring.length", imgstring.length() / 1024 + "k");
		}
		return imgstring;
	}

	/**
	 * 下载图片
	 * 
	 * @param imageView
	 * @param photourl
	 */
	public static void downloadImage(ImageView imageView, String photourl) {
		if (options == null) {
			int def_load = R.color.transpant;
			// RGB_565 uses 2 bytes per pixel instead of 4. A 1080×607 image then takes about 1.3
			// MB rather than 2.6 MB.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(def_load).showImageForEmptyUri(def_load)
					.showImageOnFail(def_load).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		try {
			// displayImage returns at once and loads in the background. An OutOfMemoryError raised
			// by the call is caught and ignored, so the caller never sees it.
			imageLoader.displayImage(photourl, imageView, options);
		} catch (OutOfMemoryError e) {
		}
	}

	/*
	 * 头像默认值
	 */
	private static DisplayImageOptions options_avatar;

	/**
	 * 下载图片
	 * 
	 * @param imageView
	 * @param photourl
	 */
	public static void downloadAvatar(ImageView imageView, String photourl) {
		if (options_avatar == null) {
			// Same settings as downloadImage, except that R.drawable.head_def is the placeholder
			// in all three states.
			options_avatar = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_def)
					.showImageForEmptyUri(R.drawable.head_def)
					.showImageOnFail(R.drawable.head_def).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		try {
			imageLoader.displayImage(photourl, imageView, options_avatar);
		} catch (OutOfMemoryError e) {
		}
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Returns null for a malformed URL, a connection or read error, or data that BitmapFactory
	 * cannot decode, because every Exception is caught. Android rejects network calls on the main
	 * thread, so call this from a background thread.
	 */
	public static Bitmap getBitmap2Request(String imageUri) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			URL imageUrl = new URL(imageUri);
			conn = (HttpURLConnection) imageUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			System.out.println();
		} finally {
			// Also closes the stream when the download or the decoding failed part way.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}
}
