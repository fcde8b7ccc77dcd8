/*
 * Edits the format presets through the screen's save method: a null first argument adds a preset,
 * and a Format argument edits that row. The database is then read back, keyed by muxer name, to
 * check both changes.
 */
package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garrolix.vcompress.AppDriver;
import com.garrolix.vcompress.CApp;
import com.garrolix.vcompress.entity.Format;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.FormatDao;

@RunWith(RobolectricTestRunner.class)
public class CFormatFormatTemplateActivityTest {

    /**
     * A later row with the same muxer overwrites an earlier one in the map, so the map holds one
     * Format per muxer.
     */
    private static Map<String, Format> byMuxer(CApp app) {
        Map<String, Format> map = new HashMap<>();
        for (Format f : new FormatDao(app.getDatabase()).queryAll()) map.put(f.format, f);
        return map;
    }

    @Test
    public void savesEditsAndNewPresetsForTranscoding() throws Exception {
        CApp app = Tools.startApp();
        CFormatFormatTemplateActivity screen = Robolectric.buildActivity(CFormatFormatTemplateActivity.class).setup().get();
        AppDriver.waitUntil(() -> screen.adapter.getCount() > 0, 10000);
        int count = screen.adapter.getCount();
        Format first = screen.adapter.getItem(0).format;

        // The extension is given with a leading dot, and the m4a assertion below requires that dot
        // to be gone once saved.
        screen.save(null, "iPod audio", "ipod", ".m4a");
        screen.save(first, "Renamed", "nut", "nut");
        // The adapter must also show exactly one more row: the new preset adds one, while the edit
        // changes a row without adding one.
        AppDriver.waitUntil(() -> byMuxer(app).containsKey("ipod") && byMuxer(app).containsKey("nut")
                && screen.adapter.getCount() == count + 1, 10000);

        Map<String, Format> saved = byMuxer(app);
        assertEquals("m4a", saved.get("ipod").ext);
        // A changed muxer moves the row.
        assertEquals("Renamed", saved.get("nut").name);
        assertFalse(saved.containsKey(first.format));
    }
}
