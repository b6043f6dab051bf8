package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The clone-code screen shows the code the backend returned for DEVICE_GENERATE_CLONE_CODE.
 */
@RunWith(RobolectricTestRunner.class)
public class CloneSaasPassIDTest {

    @Test
    public void showsTheCloneCode() {
        LocalActivation.activate(RuntimeEnvironment.getApplication(), "1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloneSaasPassID.class);
        intent.putExtra("cloningCode", "482913");
        intent.putExtra("EXTRA_CLONIN_CODE_QR", "");

        CloneSaasPassID screen = Robolectric.buildActivity(CloneSaasPassID.class, intent).setup().get();

        assertEquals("482913", ((TextView) screen.findViewById(R.id.clone_code)).getText().toString());
    }
}
