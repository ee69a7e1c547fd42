/*
 * Checks that starting the test application installs a new AdHuawei as the shared ad provider.
 */
package com.ralrevan.flybox;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

    private static AdBase beforeStart;

    @BeforeClass
    public static void rememberAdProvider() {
        // Read once before the tests, so assertNotSame shows that startup replaced the earlier
        // provider.
        beforeStart = AdBase.getInstance();
    }

    @Test
    public void startSetsUpHuaweiAds() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertTrue(AdBase.getInstance() instanceof AdHuawei);
        assertNotSame(beforeStart, AdBase.getInstance());
    }
}
