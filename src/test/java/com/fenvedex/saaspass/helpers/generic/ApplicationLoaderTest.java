/*
 * Runs ApplicationLoader's import of the bundled applications resource into the database and reads
 * the result back through DBController. It checks the number of entries stored and a few parsed
 * fields of two of them, including a flag nested inside the app-specific part.
 */
package com.fenvedex.saaspass.helpers.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.xmpp.nodes.ApplicationsListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bundled res/raw/applications file is read by ApplicationLoader into the applications table.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationLoaderTest {

    @Test
    public void readsBundledApplicationsIntoTheDatabase() {
        Context context = RuntimeEnvironment.getApplication();

        // The import has finished by the time this call returns, since the assertions read the
        // table right after it.
        new ApplicationLoader(context).initApplications();

        // Seven is the number of entries in the bundled file, so adding one there changes this
        // count.
        assertEquals(7, DBController.getApplicationListItemsCount(context));
        ApplicationsListItem computerLogin = DBController.getApplicationListItem("Computer Login", context);
        assertNotNull(computerLogin);
        assertTrue(computerLogin.getLoginRequiresPassword());
        assertTrue(computerLogin.getAppSpecific().isIlRequiresComputer());
        // The icon set is stored exactly as the file gives it.
        assertEquals("http://127.0.0.1/icons/app_computer_login", computerLogin.getIconSet());
        ApplicationsListItem radius = DBController.getApplicationListItem("Radius", context);
        // A false flag is checked as well, so a parse that set every entry's flag to true would
        // fail here.
        assertFalse(radius.getLoginRequiresPassword());
    }
}
