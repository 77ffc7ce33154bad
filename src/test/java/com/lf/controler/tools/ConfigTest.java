/*
 * Checks that Config answers a key's default before loading and the loaded value afterwards. The
 * test records broadcasts for the Config instance's action, calls loadWithParams(null) and waits
 * for that broadcast, then reads the keys through the static Config.getConfig(); an absent key
 * asked without a default gives null.
 */
package com.lf.controler.tools;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.lf.testing.AppTest;
import com.lf.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ConfigTest extends AppTest {
    @Test
    public void answersTheDefaultBeforeAndTheServersValueAfterLoading() throws Exception {
        Application app = StandIn.start();
        assertEquals("0", Config.getConfig().getString("detail_jump", "0"));
        Config config = new Config(app);
        List<Intent> got = StandIn.record(app, config.getAction());
        config.loadWithParams(null);
        StandIn.next(got, 0);
        assertEquals("1", Config.getConfig().getString("detail_jump", "0"));
        assertEquals(null, Config.getConfig().getString("no_such_key"));
    }
}
