/*
 * Fills an ImageView with a public service's icon from private storage and falls back to a default
 * drawable. Files are named auth_<parsed name>_<size>.png. When a 96-pixel icon is missing, it
 * starts a direct download of that icon, asks the service to download its 48-pixel icon, and kicks
 * the shared image queue.
 */
package com.fenvedex.saaspass.controlers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.model.ImageSavingModel;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;

import java.io.FileInputStream;

public class ImageDownloaderItem {

	private Activity activity;

	ImageView imageView;
	int size;
	private String appName;
	public static final int SIZE_96 = 96;
	public static final int SIZE_48 = 48;
	public static final String extension = ".png";


	public ImageDownloaderItem(Activity activity, ImageView imageView, int size, String appName){
		this.activity = activity;
		this.imageView = imageView;
		this.size = size;
		this.appName = appName;
	}

	public void init() {


		// An unknown service shows the default icon and stops here.
		PublicServices tempRetrieve = Engine.getInstance().getPublicService(activity.getApplicationContext(), appName);
		if(tempRetrieve==null){
			imageView.setImageResource(R.drawable.other64);
			return;
		}
		String path = PublicServices.parseImagePath(appName);

		// Example: with size 96 and a parsed path x, this reads the file auth_x_96.png.
		Bitmap icon = getImageBitmap(activity, path, extension, size);

		if(icon == null) {

			// The default is shown at once. Nothing in init refreshes this view after a download.
			imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.other64));


			// Only size 96 triggers downloads; a missing 48-pixel icon just keeps the default.
			if(size == SIZE_96) {
				String id = tempRetrieve.getIconSet() + "_"+size +".png";
				String pathOther = tempRetrieve.getAuthName();
				// The file name comes from the service's auth name, not from appName.
				pathOther = PublicServices.parseImagePath(pathOther);
				try {

					ImageSavingModel item = new ImageSavingModel(id,
							getName(pathOther, extension, size), extension, size);

					ImageDownloader newTask = new ImageDownloader(activity, item);
					newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


					tempRetrieve.downloadImage(activity, SIZE_48);

                    Engine.getInstance().getImageSavingQueue().run(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else {
			imageView.setImageDrawable(new BitmapDrawable(activity.getResources(), icon));
		}


	}

	/**
	 * Returns null when the file is missing or unreadable, after printing the stack trace.
	 */
	public Bitmap getImageBitmap(Context context, String filename, String filext, int size) {

		filename = getName(filename, filext, size);
		try {
			FileInputStream fis = context.openFileInput(filename);
			Bitmap b = BitmapFactory.decodeStream(fis);
			fis.close();
			return b;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getName(String filename, String ext, int size) {
		return "auth_" + filename +"_"+ size + ext;
	}

}
