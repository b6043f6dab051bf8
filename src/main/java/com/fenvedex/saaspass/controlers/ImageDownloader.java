/*
 * Downloads one image on a background thread and stores it. CUSTOM icon types go into the icons
 * database as bytes keyed by URL; other types become private PNG files named after the model. The
 * URL comes from the model, not from the execute arguments. When it finishes, it notifies the
 * context if that context is an ImageDownloadListener. If ImageSavingQueue created it, it also
 * clears the queue's busy flag and asks the queue to start the next item.
 */
package com.fenvedex.saaspass.controlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvedex.saaspass.db.DBIcons;
import com.fenvedex.saaspass.enums.SPIconType;
import com.fenvedex.saaspass.interfaces.ImageDownloadListener;
import com.fenvedex.saaspass.model.ImageSavingModel;
import com.fenvedex.saaspass.util.BitmapUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {


	private Context context;
	private ImageSavingModel data;
	private ImageSavingQueue imageSavingQueue;

	public ImageDownloader(Context context, ImageSavingModel data, ImageSavingQueue imageSavingQueue){
		this.context = context;
		this.data = data;
		this.imageSavingQueue = imageSavingQueue;
	}

	/**
	 * Without a queue, onPostExecute skips the queue step, so no further download is chained.
	 */
	public ImageDownloader(Context context, ImageSavingModel data){
		this.context = context;
		this.data = data;
	}


	/**
	 * Returns null on a non-200 response, an undecodable body or any exception. Saving happens
	 * here, off the UI thread.
	 */
	protected Bitmap doInBackground(String... arg0) {
		
		Bitmap myBitmap = null;
		try {
			URL url = new URL(data.getUrl());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			
			int responseCode = connection.getResponseCode();
			
			if(responseCode == 200) 
			{
				InputStream input = connection.getInputStream();
				
				if(input != null)
				{
					myBitmap = BitmapFactory.decodeStream(input);

					if(myBitmap != null)
					{
						this.saveImage(context, myBitmap, data);
					}
				}
			}
			else 
			{
				Log.v("Cannot download res.:", String.valueOf(url));	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		return myBitmap;
	}




	/**
	 * Runs on the UI thread. The flag is cleared before downloadCompleted because run starts
	 * nothing while the flag is set.
	 */
	protected void onPostExecute( Bitmap image )
	{
		if(context instanceof ImageDownloadListener){
			((ImageDownloadListener)context).onImageDownloaded();
		}
		if(imageSavingQueue != null) {
			imageSavingQueue.setIterationInProgress(false);
			imageSavingQueue.downloadCompleted(context);
		}
	}

	private void saveImage(Context context, Bitmap image, ImageSavingModel item)
	{
		//custom icons go to the database, others to private files:
		if(item.getIconType() == SPIconType.CUSTOM){
			DBIcons db = new DBIcons(context);
			db.open();

			db.addUpdateCustomIcon(item.getUrl(), BitmapUtil.getBytes(image));
			db.close();
		}
		else {
			try {

				FileOutputStream out = context.openFileOutput(item.getName(), Context.MODE_PRIVATE);
				// PNG is lossless, so the quality argument of 90 is ignored.
				image.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
