/*
 * Stand-in for the part of the phone's JobScheduler that Robolectric leaves out: starting a job whose trigger is a
 * content uri when that content changes. Robolectric's JobScheduler only keeps the jobs; WorkManager's own in-process
 * scheduler runs work without such triggers. Installed by the runner and the tests, it watches the media store
 * (content://media and below), and after a change waits the job's update delay on the app's clock, then takes the
 * job out of the pending ones (such a job runs once) and starts its work, as the phone's SystemJobService would.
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

import java.util.HashSet;
import java.util.Set;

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
}
