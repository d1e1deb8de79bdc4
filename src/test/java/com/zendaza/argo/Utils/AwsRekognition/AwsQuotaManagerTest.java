/*
 * Checks AwsQuotaManager's per-day tally of billed Rekognition calls, stored in preferences as a
 * yyyyMMdd date plus a count. The test writes those two keys directly to set up each case and
 * reads the count back after each step.
 */
package com.zendaza.argo.Utils.AwsRekognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendaza.argo.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The client-side cap on billed AWS Rekognition calls, kept per day in the app's preferences. */
@RunWith(RobolectricTestRunner.class)
public class AwsQuotaManagerTest {

    /**
     * Formats the local day offset by offsetMs, for example -86 400 000 ms for yesterday, in the
     * same yyyyMMdd form as the stored date.
     */
    private static String day(long offsetMs) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + offsetMs));
    }

    private static void storeTally(String date, int count) {
        Utils.putSharedPrefString("awsGenderCallDate", date);
        Utils.putSharedPrefInt("awsGenderCallCount", count);
    }

    @Test
    public void theDailyLimitRefusesFurtherCallsUntilTheDayChanges() throws Exception {
        // Earlier sessions today used all but one call: one more is allowed, then none.
        storeTally(day(0), AwsQuotaManager.DAILY_LIMIT - 1);
        AwsQuotaManager.onPathStarted();
        assertFalse(AwsQuotaManager.isExhausted());
        AwsQuotaManager.recordBilledCall();
        // One billed call on top of DAILY_LIMIT - 1 brings the count to exactly DAILY_LIMIT, which
        // counts as exhausted.
        assertEquals(AwsQuotaManager.DAILY_LIMIT, Utils.getSharedPrefInt("awsGenderCallCount"));
        assertTrue(AwsQuotaManager.isExhausted());
        assertFalse(AwsQuotaManager.canCallNow());

        // A failed call that AWS does not bill (here: no credentials in this build) leaves the tally alone.
        CountDownLatch failed = new CountDownLatch(1);
        String[] message = new String[1];
        AwsGenderApi.detectGender(new byte[]{1}, new AwsGenderApi.Callback() {
            @Override
            public void onSuccess(String gender, int age) {
                failed.countDown();
            }

            @Override
            public void onFailure(String m) {
                message[0] = m;
                failed.countDown();
            }

            @Override
            public void onLowGenderConfidence(String gender, double confidence, int age) {
                failed.countDown();
            }
        });
        // The callback may arrive on another thread, so the test waits on a latch for up to 5 s;
        // any of the three callbacks releases it, but only onFailure sets the message checked
        // next.
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        assertEquals("credentials unavailable", message[0]);
        assertEquals(AwsQuotaManager.DAILY_LIMIT, Utils.getSharedPrefInt("awsGenderCallCount"));

        // A full tally from yesterday does not count today, and the next billed call starts today's at one.
        storeTally(day(-24L * 3600 * 1000), AwsQuotaManager.DAILY_LIMIT);
        assertFalse(AwsQuotaManager.isExhausted());
        AwsQuotaManager.recordBilledCall();
        assertEquals(day(0), Utils.getSharedPrefString("awsGenderCallDate"));
        assertEquals(1, Utils.getSharedPrefInt("awsGenderCallCount"));
    }
}
