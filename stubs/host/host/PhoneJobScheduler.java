/*
 * Stand-in for the part of the phone's JobScheduler that Robolectric leaves out: starting a job whose trigger is a
 * content uri when that content changes. Robolectric's JobScheduler only keeps the jobs; WorkManager's own in-process
 * scheduler runs work without such triggers. Installed by the runner and the tests, it watches the media store
 * (content://media and below) and the contacts (content://com.android.contacts and below), and after a change waits
 * the job's update delay on the app's clock, then takes the job out of the pending ones (such a job runs once) and
 * starts its work, as the phone's SystemJobService would. When the runner lets time pass (startDue) it also starts the
 * jobs that wait for their time (WorkManager's delayed and periodic work, which Robolectric never starts).
 */
package host;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.work.impl.WorkManagerImpl;

import androidx.work.WorkInfo;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class PhoneJobScheduler extends ContentObserver {

    private final Context context;
    private final Handler handler;
    private final Set<Integer> due = new HashSet<>();

    private PhoneJobScheduler(Context context, Handler handler) {
        super(handler);
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    /** Watches the media store of the running application for the jobs that wait on its changes. */
    public static PhoneJobScheduler install(Context context) {
        PhoneJobScheduler scheduler = new PhoneJobScheduler(context, new Handler(Looper.getMainLooper()));
        context.getContentResolver().registerContentObserver(Uri.parse("content://" + MediaStore.AUTHORITY), true,
                scheduler);
        context.getContentResolver().registerContentObserver(android.provider.ContactsContract.AUTHORITY_URI, true,
                scheduler);
        return scheduler;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (job.getTriggerContentUris() == null || due.contains(job.getId()) || !triggeredBy(job, uri)) {
                continue;
            }
            due.add(job.getId());
            handler.postDelayed(() -> start(job), Math.max(0, job.getTriggerContentUpdateDelay()));
        }
    }

    private static boolean triggeredBy(JobInfo job, Uri changed) {
        for (JobInfo.TriggerContentUri trigger : job.getTriggerContentUris()) {
            String watched = trigger.getUri().toString();
            boolean descendants = (trigger.getFlags() & JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS) != 0;
            if (changed.toString().equals(watched) || (descendants && changed.toString().startsWith(watched + "/"))) {
                return true;
            }
        }
        return false;
    }

    private void start(JobInfo job) {
        due.remove(job.getId());
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        if (jobs.getPendingJob(job.getId()) == null) {
            return; // cancelled meanwhile
        }
        jobs.cancel(job.getId());
        String workSpecId = job.getExtras().getString("EXTRA_WORK_SPEC_ID");
        if (workSpecId != null) {
            WorkManagerImpl.getInstance(context).startWork(workSpecId);
        }
    }

    /**
     * Lets MILLIS pass for the jobs that wait for their time (WorkManager's delayed and periodic work, whose schedule
     * runs on the real clock): each enqueued work's period start moves back by MILLIS, then each pending job without a
     * content trigger whose work is due is started; the job of one-time work is taken out of the pending ones, that of
     * periodic work stays. Answers the workers started.
     */
    public static List<String> startDue(Context context, long millis) throws Exception {
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        WorkSpecDao works = WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao();
        List<String> started = new ArrayList<>();
        for (JobInfo job : jobs.getAllPendingJobs()) {
            String workSpecId = job.getExtras().getString("EXTRA_WORK_SPEC_ID");
            if (job.getTriggerContentUris() != null || workSpecId == null) {
                continue;
            }
            // WorkManager's database may not be used on the main thread
            WorkSpec work = CompletableFuture.supplyAsync(() -> {
                WorkSpec spec = works.getWorkSpec(workSpecId);
                if (spec != null && spec.state == WorkInfo.State.ENQUEUED && spec.periodStartTime > 0) {
                    works.setPeriodStartTime(workSpecId, spec.periodStartTime - millis);
                }
                return works.getWorkSpec(workSpecId);
            }).get();
            if (work != null && work.state == WorkInfo.State.ENQUEUED && work.calculateNextRunTime() <= System.currentTimeMillis()) {
                if (!work.isPeriodic()) {
                    jobs.cancel(job.getId());
                }
                WorkManagerImpl.getInstance(context).startWork(workSpecId);
                started.add(work.workerClassName.substring(work.workerClassName.lastIndexOf('.') + 1));
            }
        }
        return started;
    }
}
