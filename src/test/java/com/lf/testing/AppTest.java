package com.lf.testing;

import org.junit.Before;
import org.junit.BeforeClass;

/** Base of the tests that run the whole app: the stand-in is up before the app starts, and no account is signed in. */
public abstract class AppTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Before
    public void loggedOut() throws Exception {
        StandIn.logOut();
    }
}
