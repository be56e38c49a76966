/*
 * Checks what UnityApplication's tracker listener logs to FirebaseAnalytics when the TorneRel
 * tracker announces a shown ad, and checks the ADs code tables. item builds a line item from a
 * network id, ad type and eCPM, and show announces it with an optional secondary line item. last
 * reads the logged parameter Bundles. The w_ad_imp event carries translated codes and the
 * secondary's fields. Ad_Impression_Revenue carries a per-impression value taken from the
 * secondary eCPM when usable, and from the primary otherwise.
 */
package com.zendarex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.SecondaryLineItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.TrackerInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdImpressionTest {

    private List<Pair<String, Bundle>> events;

    @Before
    public void clearEvents() {
        // This is the live list the analytics object appends to, so clearing it here drops events
        // from earlier tests.
        events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents();
        events.clear();
    }

    /**
     * Names are built from the ids ("net47", "format2") so the revenue event's adNetwork and
     * adFormat can be traced back to the inputs.
     */
    private static ILineItem item(int networkId, int type, float ecpm) {
        return new ILineItem() {
            public float getEcpm() {
                return ecpm;
            }

            public Network getNetwork() {
                return new Network(networkId, "net" + networkId);
            }

            public String getNetworkAdUnitId() {
                return "pid1";
            }

            public AdType getAdType() {
                return new AdType(type, "format" + type);
            }

            public AdUnit getAdUnit() {
                return new AdUnit("unit1");
            }
        };
    }

    private static void show(ILineItem item, SecondaryLineItem secondary) {
        TorneRelAdsTracker.getInstance().notifyAdShown(new TrackerInfo(item, secondary, "scene1"));
    }

    // Each test's UnityApplication registers one more listener, so read the newest event of a name.
    private Bundle last(String name) {
        // Walking backwards returns the newest matching event, and null when none was logged,
        // which bannerLogsImpressionButNoRevenue relies on.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).first.equals(name)) {
                return events.get(i).second;
            }
        }
        return null;
    }

    @Test
    public void shownAdIsLoggedWithTranslatedFieldsAndSecondaryRevenue() {
        // Network 47 should become sdk_name "5" and type 2 should become type "1". The secondary
        // eCPM of 2.5 takes precedence over the primary 3.
        show(item(47, 2, 3f), new SecondaryLineItem(new ILineItem.Network(2, "admob"), "mpid", 2.5));

        Bundle imp = last("w_ad_imp");
        assertEquals("unit1", imp.getString("source"));
        assertEquals("5", imp.getString("sdk_name"));
        assertEquals("pid1", imp.getString("pid"));
        assertEquals("1", imp.getString("type"));
        assertEquals("3.0", imp.getString("ecpm"));
        assertEquals("scene1", imp.getString("item_id"));
        assertEquals("2", imp.getString("m_sdk_name"));
        assertEquals("mpid", imp.getString("m_pid"));
        assertEquals("2.5", imp.getString("m_ecpm"));
        Bundle revenue = last("Ad_Impression_Revenue");
        // Revenue is eCPM per impression: 2.5 / 1000 = 0.0025.
        assertEquals(0.0025, revenue.getDouble("value"), 1e-9);
        assertEquals("USD", revenue.getString("currency"));
        assertEquals("net47", revenue.getString("adNetwork"));
        assertEquals("format2", revenue.getString("adFormat"));
    }

    @Test
    public void revenueFallsBackToPrimaryEcpmWithoutUsableSecondary() {
        SecondaryLineItem zero = new SecondaryLineItem(new ILineItem.Network(2, "admob"), "mpid", 0);
        SecondaryLineItem unreadable = new SecondaryLineItem(null, "mpid", 2.5);
        // In the three cases there is no secondary, a secondary with zero eCPM, or a secondary
        // with a null network. Only the zero case still writes m_ecpm, yet all three take revenue
        // from the primary: 3 / 1000 = 0.003.
        for (SecondaryLineItem secondary : new SecondaryLineItem[] {null, zero, unreadable}) {
            // Clearing each round keeps last from returning the previous round's events.
            events.clear();
            show(item(8, 4, 3f), secondary);
            assertEquals(secondary == zero, last("w_ad_imp").containsKey("m_ecpm"));
            assertEquals(0.003, last("Ad_Impression_Revenue").getDouble("value"), 1e-6);
        }
    }

    @Test
    public void bannerLogsImpressionButNoRevenue() {
        // Type 1 translates to "0", and no revenue event is logged for it.
        show(item(2, 1, 3f), null);

        assertEquals("0", last("w_ad_imp").getString("type"));
        assertNull(last("Ad_Impression_Revenue"));
    }

    @Test
    public void adsTablesTranslateEachCodeOnce() {
        // Each pair is an input and the expected transType output; "0" and "5" both map to "4".
        String[][] types = {{"0", "4"}, {"1", "0"}, {"2", "1"}, {"3", "3"}, {"4", "2"}, {"5", "4"}, {"7", "5"}, {"8", "6"}};
        for (String[] type : types) {
            assertEquals(type[0], type[1], ADs.transType(type[0]));
        }
        // Ids 1 through 54 get codes, so 1 gives "9" and 54 gives "62", while 0 and 55 fall
        // outside and give "99".
        assertEquals("9", ADs.transSdkName("1"));
        assertEquals("62", ADs.transSdkName("54"));
        assertEquals("99", ADs.transSdkName("0"));
        assertEquals("99", ADs.transSdkName("55"));
        Set<String> outputs = new HashSet<>();
        // Every id from 1 to 54 must map to a code other than "99", and no two ids may share a
        // code.
        for (int id = 1; id <= 54; id++) {
            String out = ADs.transSdkName(String.valueOf(id));
            assertNotEquals(String.valueOf(id), "99", out);
            assertTrue("shared code " + out, outputs.add(out));
        }
    }
}
