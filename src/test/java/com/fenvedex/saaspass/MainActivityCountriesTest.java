/*
 * Builds MainActivity, calls initCountries directly and checks what it put in the country table:
 * 10 countries, with name and phone prefix checked at two positions. The test fixes both the count
 * and the order in which getAllCountries returns the bundled entries.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.Country;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * MainActivity seeds the country table from res/raw/locations_stable on an empty table.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityCountriesTest {

    @Test
    public void seedsCountriesFromBundledLocations() {
        // get() returns the activity without running its lifecycle; the test calls initCountries
        // itself.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        Context context = activity.getApplicationContext();

        activity.initCountries();

        List<Country> countries = DBController.getAllCountries(context);
        assertEquals(10, countries.size());
        // Indexes 0 and 8 depend on the order getAllCountries returns.
        assertEquals("Australia", countries.get(0).getName());
        assertEquals("+61", countries.get(0).getPhonePrefix());
        assertEquals("United Kingdom", countries.get(8).getName());
        assertEquals("+44", countries.get(8).getPhonePrefix());
    }
}
