/*
 * Checks that MyFirebaseMessagingService, created through Robolectric's service lifecycle, logs
 * exactly "New token received" under tag TOKEN as its first entry, without the token in the
 * message.
 */
package com.evlerix.batterychat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void newTokenIsLogged() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token");
        assertEquals("New token received", ShadowLog.getLogsForTag("TOKEN").get(0).msg);
    }
}
