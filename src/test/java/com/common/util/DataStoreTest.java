/*
 * Robolectric tests of DataStore.Table's body encoding and of DataCollector's queue of device
 * states in the database file. They check that encoded text survives a round trip and that plain
 * JSON decodes unchanged. They also check that collectData batches one device at a time and that
 * deleteCollected reaches the file.
 */
package com.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.base.util.Database;
import com.valvivia.gota.net.DataCollector;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    @Test
    public void cjBodyRoundTripsAndPlainTextIsRead() throws Exception {
        // Mixes German and Chinese characters, so a round trip that lost UTF-8 would fail.
        final String json = "{\"rn\":\"Größere Schrift, 更新\",\"size\":\"1048576\"}";
        final byte[] body = DataStore.Table.encode(json);
        assertEquals(0x1F, body[0] & 0xFF);
        assertEquals(json, DataStore.Table.decode(body));
        // Plain UTF-8 JSON comes back unchanged, so decode has to tell encoded bodies from plain
        // ones.
        assertEquals("{\"status\":\"ok\"}", DataStore.Table.decode("{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void collectorQueueBatchesOneDeviceAndPersistsDeletes() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final DataCollector collector = new DataCollector(Database.getInstance(context, "com.valvivia.Database"));
        // A report with an empty second argument is refused and returns false.
        assertFalse(collector.reportState("d1", "", 3));
        assertTrue(collector.reportState("d1", "c1", 3));
        assertTrue(collector.reportState("d2", "c2", 4));
        assertTrue(collector.reportState("d1", "c1", 5));

        final ArrayList<String> ids = new ArrayList<String>();
        // The first batch holds only d1's two reports, in the order sent, and fills ids with what
        // it took; d2 waits for a later batch.
        final JSONObject batch = collector.collectData(ids);
        assertEquals("d1", batch.getJSONObject("$").getString("did"));
        assertEquals(2, batch.getJSONArray("update").length());
        assertEquals(5, batch.getJSONArray("update").getJSONObject(1).getInt("state"));
        collector.deleteCollected(ids);

        // Reads the raw database file, so the check sees what was written to disk rather than any
        // copy in memory.
        final String saved = new String(Files.readAllBytes(context.getDatabasePath("com.valvivia.Database").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("c2") && !saved.contains("c1"));
        ids.clear();
        assertEquals("d2", collector.collectData(ids).getJSONObject("$").getString("did"));
        collector.deleteCollected(ids);
        // Once every entry is deleted, collectData returns null rather than an empty batch.
        assertNull(collector.collectData(ids));
    }
}
