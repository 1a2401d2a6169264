/*
 * Checks under Robolectric that the generated ids for two floating-button drawables and one raw
 * resource resolve to resources with the matching type and entry names. A renamed or missing
 * resource would make this fail.
 */
package com.belrabex.chudian;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatResourcesTest {

    @Test
    public void fieldsAreTheAppsResourcesOfTheirNames() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals("drawable/cd_float_action_button_bg", name(resources, R.drawable.cd_float_action_button_bg));
        assertEquals("drawable/cd_float_button_logo", name(resources, R.drawable.cd_float_button_logo));
        assertEquals("raw/cd_super_ver", name(resources, R.raw.cd_super_ver));
    }

    /**
     * Joins a resource's type and entry name; for example, R.raw.cd_super_ver gives
     * "raw/cd_super_ver".
     */
    private static String name(Resources resources, int id) {
        return resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id);
    }
}
