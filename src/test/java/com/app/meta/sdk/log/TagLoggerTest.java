/*
 * Tests TagLogger. getInstance returns the same logger each time for one FlyerType and a different
 * one for another type. While debug mode is off, debug writes nothing. After debug mode is turned
 * on in the SDK's init config, debug and logError write at DEBUG and ERROR level under a tag made
 * from the type, a version and the first argument.
 */
package com.app.meta.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.internal.flyer.model.FlyerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagLoggerTest {

    @Test
    public void oneLoggerPerTypeWritingOnlyWhileDebugIsOn() {
        TagLogger logger = TagLogger.getInstance(FlyerType.OFFER_WALL);
        assertSame(logger, TagLogger.getInstance(FlyerType.OFFER_WALL));
        assertNotSame(logger, TagLogger.getInstance(FlyerType.ADVERTISER));
        // The tag joins the type name OFFER_WALL, the version 1.0.alpha9 and the first argument
        // "Load".
        String tag = "[DataFlyer_OFFER_WALL 1.0.alpha9] : Load";

        logger.debug("Load", "quiet");
        assertTrue(ShadowLog.getLogsForTag(tag).isEmpty());

        // Debug mode is switched on through the SDK's init config, not on the logger.
        MetaSDK.getInstance().getInitConfig().setDebugMode(true);
        logger.debug("Load", "loaded");
        logger.logError("Load", "failed");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // The "quiet" line was dropped, so only the two lines logged after the switch are present,
        // in call order.
        assertEquals(2, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("loaded", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("failed", logs.get(1).msg);
    }
}
