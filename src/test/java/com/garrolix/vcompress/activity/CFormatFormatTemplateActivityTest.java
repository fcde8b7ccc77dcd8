package com.garrolix.vcompress.activity;

import static org.junit.Assert.assertEquals;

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

    private static Map<String, Format> byMuxer(CApp app) {
        Map<String, Format> map = new HashMap<>();
        for (Format f : new FormatDao(app.getDatabase()).queryAll()) map.put(f.format, f);
        return map;
    }

    @Test
    public void savedPresetsOutliveTheConfigLoad() throws Exception {
        CApp app = ScreenRuns.startApp();
        CFormatFormatTemplateActivity screen = Robolectric.buildActivity(CFormatFormatTemplateActivity.class).setup().get();
        AppDriver.waitUntil(() -> screen.adapter.getCount() > 0, 10000);
        Format first = screen.adapter.getItem(0).format;

        screen.save(first, "Renamed", first.format, first.ext);
        screen.save(null, "Small WebM", "webm", "webm");
        AppDriver.waitUntil(() -> byMuxer(app).containsKey("webm") && "Small WebM".equals(byMuxer(app).get("webm").name)
                && "Renamed".equals(byMuxer(app).get(first.format).name), 10000);

        // Loading the format config again, as every start does, keeps the user's rows.
        app.loadFormatConfig();
        Map<String, Format> saved = byMuxer(app);
        assertEquals("Renamed", saved.get(first.format).name);
        assertEquals(".webm", saved.get("webm").ext);
    }
}
