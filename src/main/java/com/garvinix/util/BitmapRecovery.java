/*
 * Downloads an image from a URL string on a background thread, then shows it in the given
 * ImageView on the UI thread.
 */
package com.garvinix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class BitmapRecovery extends AsyncTask<Object, Void, Bitmap> {
		private Exception exception = null;
		private ImageView image = null;

		/**
		 * Download the bitmap from the image url
		 */
		@Override
		protected Bitmap doInBackground(Object... params) {
			// Expects the ImageView first and the URL string second; the view is kept in a field
			// because onPostExecute receives only the bitmap.
			image = (ImageView)params[0];
			Bitmap bitmap = null;
			try {
			    URL bitmap_url = new URL((String)params[1]);
			    InputStream stream = bitmap_url.openConnection().getInputStream();
			    try {
			        bitmap = BitmapFactory.decodeStream(stream);
			    } finally {
			        stream.close();
			    }
			} catch (Exception ex) {
			    exception = ex;
			    System.out.println("Bitmap recovery exception: "+params[1]);
			}  
			return bitmap;
		}

		/**
		 * Set the bitmap to the field
		 */
		@Override
		protected void onPostExecute(Bitmap thumb) {
			// Leaves the view unchanged after any exception; an undecodable stream gives a null
			// bitmap without throwing, and that null is still set.
			if(exception== null && image != null) image.setImageBitmap(thumb);
		}
	}
