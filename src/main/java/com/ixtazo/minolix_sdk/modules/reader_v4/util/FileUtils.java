package com.ixtazo.minolix_sdk.modules.reader_v4.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixtazo.minolix_sdk.modules.reader_v4.listener.Callbacks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File utilities
 */
public class FileUtils {

	private static final String BITMAP_FROM_PATH_LOAD_ERROR = "BITMAP_FROM_PATH_LOAD_ERROR";

	private FileUtils() {

	}

	/**
	 * Tries to retrieve the bitmap from the given argument, that can either be:
	 * <ul>
	 *     <li>An absolute file path</li>
	 *     <li>A file residing as an asset</li>
	 * </ul>
	 *
	 * @param context Context used to open assets
	 * @param uriOrPath The absolute path or the asset file path to get the bitmap from
	 * @param callbacks Receives a debug log if the bitmap could not be loaded, may be {@code null}
	 * @return A {@code Bitmap} or {@code null} if a bitmap could not be loaded
	 */
	public static Bitmap getBitmapFromPath(Context context, String uriOrPath, Callbacks callbacks) {
		// An "asset:/" prefix selects the asset manager, with the prefix stripped; any other value
		// is treated as a file path. A null value throws here.
		Bitmap bitmap;
		if (uriOrPath.startsWith("asset:/")) {
			bitmap = getBitmapFromAssets(context, uriOrPath.substring("asset:/".length()));
		} else {
			bitmap = geBitmapFromAbsoluteFilePath(uriOrPath);
		}
		// The debug log is the only failure signal; the caller otherwise just gets null.
		if (bitmap == null && callbacks != null) {
			callbacks.receiveDebugLog(BITMAP_FROM_PATH_LOAD_ERROR, uriOrPath);
		}
		return bitmap;
	}

	/**
	 * Copies a pdf file residing in assets to the cache directory.
	 *
	 * @param context Context
	 * @param assetFileName The asset file name
	 * @return A {@code File} copy of the pdf in assets
	 * @throws IOException Throws an exception if anything goes wrong
	 */
	public static File getExampleAppPdfFileFromAssets(Context context, String assetFileName) throws IOException {
		File cacheDir = context.getCacheDir();
		// The "-pdfview.pdf" suffix keeps the copy apart from any cache file with the asset's own
		// name. An existing copy is overwritten.
		File outFile = new File(cacheDir, assetFileName+"-pdfview.pdf");
		// A name with "/" maps to subfolders under the cache dir, which must exist before the copy
		// opens the output file.
		if (assetFileName.contains("/")) {
			File parent = outFile.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
		}
		copy(context.getAssets().open(assetFileName), outFile);
		return outFile;
	}

	private static Bitmap geBitmapFromAbsoluteFilePath(String absoluteFilePath) {
		Bitmap bitmap = null;
		if ((absoluteFilePath == null) || (absoluteFilePath.isEmpty())) {
			return null;
		}
		// A decode that runs out of memory yields null instead of crashing.
		try {
			bitmap = BitmapFactory.decodeFile(absoluteFilePath);
		} catch (OutOfMemoryError error) {
			return null;
		}
		return bitmap;
	}

	private static Bitmap getBitmapFromAssets(Context context, String bitmapFilePath) {
		AssetManager assetManager = context.getAssets();
		InputStream istr = null;
		Bitmap bitmap = null;
		// IO and out-of-memory errors are swallowed so that every failure returns null; the stream
		// is still closed in finally.
		try {
			istr = assetManager.open(bitmapFilePath);
			bitmap = BitmapFactory.decodeStream(istr);
		} catch (IOException ex) {

		} catch (OutOfMemoryError ex) {

		} finally {
			try {
				if (istr != null) {
					istr.close();
				}
			} catch (IOException ex) {

			}
		}
		return bitmap;
	}

	/**
	 * Copy a <code>InputStream</code> in a file. in is closed at the end of the copy.
	 *
	 * @param in
	 *            the inputStream
	 * @param dstFile
	 *            the file in which the inputSteeam must be copied
	 * @throws IOException
	 *             if lets occur a IOExecption
	 */
	private static void copy(InputStream in, File dstFile) throws IOException {
		OutputStream out = null;

		try {
			out = new FileOutputStream(dstFile);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			// Nested finally blocks make sure out is closed even if closing in throws.
			try {
				if (in != null) {
					in.close();
				}
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
	}



}
