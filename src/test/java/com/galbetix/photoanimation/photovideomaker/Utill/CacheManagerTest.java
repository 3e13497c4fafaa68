/*
 * Checks CacheManager.isExpired, the test that decides whether a stored reply is too old. A reply
 * dated today is expected to still count as current. A reply dated yesterday, an empty date and a
 * date in another pattern are all expected to count as expired.
 */
package com.galbetix.photoanimation.photovideomaker.Utill;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The one-day rule every cached server reply rests on. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    private static String daysAgo(int days) {
        // The long literal makes the product a long, so a large day count cannot overflow int
        // arithmetic; daysAgo(1) gives yesterday's date in the same yyyy/MM/dd form that the app
        // stores.
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    @Test
    public void aReplyExpiresOnTheNextDayOrWhenItsDateIsMissingOrUnreadable() {
        assertFalse(CacheManager.isExpired(daysAgo(0)));
        assertTrue(CacheManager.isExpired(daysAgo(1)));
        assertTrue(CacheManager.isExpired(""));
        // A date that does not follow the yyyy/MM/dd pattern is expected to count as expired, not
        // to throw.
        assertTrue(CacheManager.isExpired("17-12-2026"));
    }
}
