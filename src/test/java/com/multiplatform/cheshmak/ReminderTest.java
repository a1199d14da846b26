/*
 * Drives the reminder path end to end. A wink refused by a zero limit makes the app enqueue
 * WorkManager work tagged "notificationWork", which reaches the JobScheduler as a pending job
 * whose minimum latency matches the server's limit_period_sec. The test then starts that job
 * through SystemJobService, as the system would. It checks that a notification titled with the app
 * name opens SplashActivity, and that the "local_notification" flag, set while the reminder is
 * pending, is cleared after it fires. Sign-in, the server, prefs and the notification manager come
 * from SignedIn.
 */
package com.multiplatform.cheshmak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.background.systemjob.SystemJobService;

import com.google.gson.Gson;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.model.UserObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 25: the local reminder that a refused wink schedules. */
public class ReminderTest extends SignedIn {

    @Test
    public void aRefusedWinkBringsTheReminderWhenTheLimitEnds() throws Exception {
        // A wink limit of zero makes the very first wink a refused one.
        server.settings().put("wink_limit", "0");
        UserObject chloe = ResponseParser.parseUser(context, server.table("users").getJSONObject(2));
        Activity screen = Host.launch(new Intent(context, UserInfoActivity.class).putExtra("data", new Gson().toJson(chloe)));
        Host.waitFor(() -> screen.findViewById(R.id.instant_btn).hasOnClickListeners());
        screen.findViewById(R.id.instant_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wink_iv).performClick();

        // WorkManager hands the reminder to the system's job scheduler, due when the limit ends (12 h).
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Polls until a job is pending and takes the first one, so any other pending job would be
        // read as the reminder.
        JobInfo job = Host.waitFor(() -> jobs.getAllPendingJobs().isEmpty() ? null : jobs.getAllPendingJobs().get(0));
        long limit = server.settings().getLong("limit_period_sec") * 1000;
        // Accepts latencies up to one minute short of the limit, since time passes between
        // scheduling and this check; for a limit of 43,200 s the accepted range is 43,140,001 to
        // 43,200,000 ms.
        assertTrue(job.getMinLatencyMillis() > limit - 60_000 && job.getMinLatencyMillis() <= limit);
        assertTrue(prefs.getBoolean("local_notification", false));
        WorkManager work = WorkManager.getInstance(context);
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosByTag("notificationWork").get().get(0).getState());
        // A second refusal meanwhile schedules no second reminder.
        ShadowDialog.getLatestDialog().findViewById(R.id.wink_iv).performClick();
        // One toast per refusal; waiting for the second means the second click has been handled
        // before the work is counted.
        Host.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(1, work.getWorkInfosByTag("notificationWork").get().size());
        assertEquals(0, shadowOf(manager).size());

        // Then the system starts the job in WorkManager's job service, which runs NotifyWorker.
        Robolectric.setupService(SystemJobService.class).onStartJob(new JobParameters(null, null, job.getId(),
                job.getExtras(), null, null, 0, false, false, false, null, null, null));
        Notification reminder = posted(context.getString(R.string.app_name));
        assertEquals(context.getString(R.string.wink_short_message_notification), reminder.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(), opens(reminder).getComponent().getClassName());
        // Polled rather than asserted at once, because the flag may be cleared only after the
        // notification appears.
        Host.waitFor(() -> !prefs.getBoolean("local_notification", true));
    }
}
