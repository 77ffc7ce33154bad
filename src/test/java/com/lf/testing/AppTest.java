/*
 * Ties every app test to StandIn: the server starts once per class, accounts are cleared before
 * each test, and after each test in-flight requests settle and changed config values are put back.
 */
package com.lf.testing;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Base of the tests that run the app against the stand-in: it is up before the app starts, no account is
 * signed in, and each test ends only when the app's requests have been answered.
 */
public abstract class AppTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Before
    public void loggedOut() throws Exception {
        StandIn.logOut();
    }

    @After
    public void quiet() throws Exception {
        StandIn.quiet();
        StandIn.restoreConfig();
    }
}
