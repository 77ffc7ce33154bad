/*
 * Loads entries for three comma-separated ids through EntryManager and checks that the broadcast
 * echoes the id list. It checks each id's own entries, with 99 having none, and that entryContains
 * matches whole ids only.
 */
package com.lf.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.lf.testing.AppTest;
import com.lf.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntryManagerTest extends AppTest {
    @Test
    public void loadsEntriesByIdAndMatchesWholeIds() throws Exception {
        Application app = StandIn.start();
        EntryManager manager = EntryManager.getInstance(app);
        List<Intent> got = StandIn.record(app, manager.getAction());
        // One load call covers all three ids.
        manager.load("7,60,99");
        Intent intent = StandIn.next(got, 0);
        assertTrue(intent.getBooleanExtra("baseloader_status", false));
        assertEquals("7,60,99", intent.getStringExtra("id"));
        assertTrue(manager.get("7").size() >= 5);
        assertEquals(1, manager.get("60").size());
        assertEquals(0, manager.get("99").size());

        assertTrue(EntryManager.entryContains("60", "7,60"));
        // "6" is a prefix of both ids in the list but equals neither, so it must not match.
        assertFalse(EntryManager.entryContains("6", "60,61"));
    }
}
