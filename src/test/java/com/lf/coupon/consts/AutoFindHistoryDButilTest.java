package com.lf.coupon.consts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoFindHistoryDButilTest {
    @Test
    public void storesNewestFirstRefusesDuplicatesAndDeletes() {
        AutoFindHistoryDButil db = new AutoFindHistoryDButil();
        assertTrue(db.initDB(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
        assertTrue(db.insertDB("first goods", 3));
        assertTrue(db.insertDB("second goods", 5));
        assertFalse(db.insertDB("first goods", 9));

        List<String> rows = db.searchDB();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith("second goods&--&"));
        assertTrue(rows.get(0).endsWith("&--&5"));
        assertNotNull(db.searchDB("first goods"));
        assertEquals("first goods", db.searchDB("first goods")[0]);

        db.deleteDB(1);
        assertNull(db.searchDB("first goods"));
        assertEquals(1, db.searchDB().size());
        db.closeDB();
    }
}
