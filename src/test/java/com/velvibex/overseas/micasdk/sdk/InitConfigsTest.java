/*
 * Tests on the configs reply: how InterfaceImplHelper.analysisAndSaveConfigsJson parses the
 * key-value list into ConfigsHelper, and when ConfigsHelper says the announcement must be shown.
 * ConfigsHelper is one shared instance, so values set by one call stay visible to the next.
 */
package com.velvibex.overseas.micasdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the configs reply gives init and login: parsing rules and the announcement rule.
 */
@RunWith(RobolectricTestRunner.class)
public class InitConfigsTest {
    /**
     * The shared instance the parser writes into and the tests read back.
     */
    private final ConfigsHelper configs = ConfigsHelper.getInstance();

    private static JsonArray ja(String text) {
        return JsonParser.parseString(text).getAsJsonArray();
    }

    @Test
    public void gameResourceMustBeAnArray_anEntryWithoutValueSavesNothing() throws Exception {
        // Entries are k/v pairs. A game_resource given as a string instead of an array leaves the
        // resource list empty, while delete_protocol in the same reply is still saved.
        InterfaceImplHelper.getInstance().analysisAndSaveConfigsJson(
                ja("[{\"k\":\"game_resource\",\"v\":\"http://res/\"},{\"k\":\"delete_protocol\",\"v\":\"http://a/\"}]"));
        assertEquals(0, configs.getGameResJa().size());
        assertEquals("http://a/", configs.getDeleteProtocol());

        try {
            InterfaceImplHelper.getInstance().analysisAndSaveConfigsJson(
                    ja("[{\"k\":\"delete_protocol\",\"v\":\"http://b/\"},{\"k\":\"real_switch\"}]"));
            // An entry without v must make the whole call throw.
            fail("an entry without v must throw");
        } catch (Exception expected) {
            assertEquals("http://a/", configs.getDeleteProtocol());
        }
    }

    @Test
    public void announceShowsOnlyANonEmptyNoticeNewerThanTheOneSeen() {
        Context context = RuntimeEnvironment.getApplication();
        // The first argument is the notice text and the fourth its update time; the notice shows
        // while that time is newer than the saved one.
        configs.initRemoteConfigs("<p>1</p>", 1, "", 100L, 0L, "", 1, new JsonArray(), "", "", "", "");
        assertTrue(configs.isNeedShowAnnounce(context));
        // Saving records the current time of 100, so the same notice is not shown again.
        configs.saveAnnounceUpdateTime(context);
        assertFalse(configs.isNeedShowAnnounce(context));

        configs.initRemoteConfigs("<p>2</p>", 1, "", 200L, 0L, "", 1, new JsonArray(), "", "", "", "");
        assertTrue(configs.isNeedShowAnnounce(context));
        // A newer time of 300 with empty text is not shown.
        configs.initRemoteConfigs("", 1, "", 300L, 0L, "", 1, new JsonArray(), "", "", "", "");
        assertFalse(configs.isNeedShowAnnounce(context));
    }
}
