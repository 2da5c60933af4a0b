/*
 * Downloads an image over HTTP on a background AsyncTask and places the decoded bitmap on an
 * ImageView, either as its image content or as its background. loadDrawable hands the URL to
 * CanvasImageTask through the view's tag. The task reads the tag back, decodes the stream into the
 * loader's bmp field and, on the UI thread, picks the target by the loader's asImageContent flag.
 * Both fields belong to the loader, so every task started from one loader shares them.
 */
package com.calmeria.medical.controllers.asyncimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {
	/**
	 * Keyed by image URL; a URL found here takes the recycle branch instead of starting a
	 * download.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private Bitmap bmp = null;
	private boolean asImageContent = false;

	public AsyncImageLoader() {
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * Always returns null; the image arrives later through the task, and the flag given here is
	 * the one onPostExecute reads when it runs.
	 */
	public Bitmap loadDrawable(final String imageUrl, ImageView imageView,
			final ImageCallback imageCallback, boolean asImageContent) {
		this.asImageContent = asImageContent;
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} else {
			// The tag carries the URL to doInBackground, which reads it back from the view instead
			// of taking the URL as a task argument.
			imageView.setTag(imageUrl);
			new CanvasImageTask().execute(imageView);
		}
		return null;
	}

	public class CanvasImageTask extends AsyncTask<ImageView, Void, Bitmap> {

		private ImageView gView;

		@Override
		protected Bitmap doInBackground(ImageView... views) {
			ImageView imageView = views[0];
			String httpurl = "";
			// With no tag the download is skipped and whatever bmp already holds is returned.
			if (imageView.getTag() != null) {
				httpurl = imageView.getTag().toString();
				try {
					URL url = new URL(httpurl);

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true);
					conn.connect();

					InputStream stream = conn.getInputStream();
					BitmapFactory.Options opt = new BitmapFactory.Options();
					try {
						bmp = BitmapFactory.decodeStream(stream, null, opt);
					} finally {
						stream.close();
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

			}
			// Kept so onPostExecute, which only receives the bitmap, knows which view to fill.
			gView = imageView;
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result, from a failed download or decode, leaves the view unchanged in either
			// branch.
			if (!asImageContent) {
				Drawable drawable = new BitmapDrawable(result);
				if (result != null && drawable != null) {
					gView.setBackgroundDrawable(drawable);
					gView = null;
				}
			} else {
				if (result != null) {
					gView.setImageBitmap(result);
					gView = null;
				}
			}
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView,
				String imageUrl);
	}

}
