package com.fenvedex.saaspass.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.model.xmpp.nodes.ApplicationsListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A company application's icon, as the main menu fetches it: downloadImage queues it under the
 * file name ImageDownloader saves, and isImageDownloaded finds that file, so the icon is not
 * fetched again on the next menu load.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationsListItemTest {

	@Test
	public void savedIconIsFound() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ApplicationsListItem item = new ApplicationsListItem("My App", "http://127.0.0.1:1/icons/myapp", 1, false, false, null);
		item.downloadImage(context, 48);
		String name = "app_MyApp48.png";
		assertTrue(Engine.getInstance().getImageSavingQueue().isImageDownloaded(new ImageSavingModel(null, name, ".png", 48)));
		assertFalse(item.isImageDownloaded(context));

		context.openFileOutput(name, Context.MODE_PRIVATE).close();
		assertTrue(item.isImageDownloaded(context));
	}
}
