/*
 * Checks the app's preference helper round trip on one context: one value of each supported type
 * is written under its own key, then read back with a default of the same type. The default's type
 * chooses how the value is read, so 0L reads "l" as a long. Keys never written return the given
 * default unchanged, for an int and for a string.
 */
package com.dorritro.btmobile;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorritro.btmobile.lib.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own store reads a value by the type of its default and writes it by its own type. */
@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {
    @Test
    public void valuesComeBackWithTheirTypeAndMissingOnesAsTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        SPUtils.put(context, "i", 3);
        SPUtils.put(context, "b", false);
        SPUtils.put(context, "l", 7L);
        SPUtils.put(context, "f", 1.5f);
        SPUtils.put(context, "s", "x");
        // Each stored value must come back equal in both value and type to what was put.
        assertEquals(3, SPUtils.get(context, "i", 0));
        assertEquals(false, SPUtils.get(context, "b", true));
        assertEquals(7L, SPUtils.get(context, "l", 0L));
        assertEquals(1.5f, SPUtils.get(context, "f", 0f));
        assertEquals("x", SPUtils.get(context, "s", ""));
        // A missing key yields the default itself, whatever its type.
        assertEquals(1, SPUtils.get(context, "missing", 1));
        assertEquals("d", SPUtils.get(context, "missing", "d"));
    }
}
