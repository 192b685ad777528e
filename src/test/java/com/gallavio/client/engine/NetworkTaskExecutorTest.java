/*
 * Tests NetworkTaskExecutor's scheduling: which waiting task starts when a slot frees, how a
 * per-type limit holds a task back, and how a failed task is run again. RecordingTask appends each
 * callback to the shared static events list. It also exposes latches that let a test hold a run
 * open, wait for it to start, and wait for it to complete. Because events is static, each test
 * clears it before scheduling anything.
 */
package com.gallavio.client.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gallavio.concurrent.ResumableTask;
import com.gallavio.concurrent.TaskType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkTaskExecutorTest {

    /**
     * Executor threads append to this list while the test thread reads it, hence a synchronized
     * Vector; it is shared by all tests and cleared at the start of each.
     */
    private static final List<String> events = new Vector<>();

    /**
     * Records its callbacks in events; a run waits for release, and the first run throws if told
     * to. It asks to run again, at once, only after a run that threw.
     */
    static class RecordingTask implements ResumableTask {
        final String name;
        /**
         * started opens when run or resume begins its work, release lets that work finish, and
         * completed opens in onTaskCompleted.
         */
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch completed = new CountDownLatch(1);
        final List<Object> rescheduleQueries = new Vector<>();
        /**
         * Set before scheduling; run clears it before throwing, so only the first run fails.
         */
        boolean failFirstRun;

        RecordingTask(String name, boolean blocks) {
            this.name = name;
            // A task that does not block gets an already open release latch, so its work returns
            // at once.
            if (!blocks) {
                release.countDown();
            }
        }

        @Override
        public void run() {
            events.add(name + " run");
            work();
            // The exception comes after work has run, so started has already opened even for the
            // failing run.
            if (failFirstRun) {
                failFirstRun = false;
                throw new IllegalStateException("network error");
            }
        }

        @Override
        public void resume() {
            events.add(name + " resume");
            work();
        }

        private void work() {
            started.countDown();
            try {
                // The wait is bounded to five seconds and its result is ignored, so a latch never
                // released still lets the run go on instead of hanging the test.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public String getId() {
            return name;
        }

        @Override
        public void onTaskScheduled() {
        }

        @Override
        public void onTaskStarted() {
            events.add(name + " started");
        }

        @Override
        public void onTaskRestarted() {
            events.add(name + " restarted");
        }

        @Override
        public void onTaskCompleted() {
            events.add(name + " completed");
            completed.countDown();
        }

        @Override
        public long getNextSuggestedRescheduleTime(int rescheduleCount, Throwable t) {
            rescheduleQueries.add(rescheduleCount);
            rescheduleQueries.add(t);
            // A failure asks to run again at the current time, that is at once; a run without
            // error (t null) returns -1, which asks for no reschedule. Count and throwable are
            // recorded in pairs: [0, exception, 1, null] in the failure test.
            return t != null ? System.currentTimeMillis() : -1L;
        }
    }

    @Test
    public void waitingTasksStartByPriority() throws Exception {
        events.clear();
        // With a limit of one, the test expects tasks to run one after another, so the three
        // waiting tasks start only as the slot frees.
        NetworkTaskExecutor executor = new NetworkTaskExecutor(1);
        RecordingTask blocker = new RecordingTask("blocker", true);
        RecordingTask low = new RecordingTask("low", false);
        RecordingTask high = new RecordingTask("high", false);
        RecordingTask middle = new RecordingTask("middle", false);

        executor.scheduleTaskWithPriority(blocker, 0, TaskType.TYPE_GENERIC_NETWORK_OPERATION);
        // Waiting for the blocker to start ensures the next three tasks queue behind it instead of
        // racing for the free slot.
        assertTrue(blocker.started.await(5, TimeUnit.SECONDS));
        executor.scheduleTaskWithPriority(low, 10, TaskType.TYPE_DELETE);
        executor.scheduleTaskWithPriority(high, 90, TaskType.TYPE_LABEL_RENAME);
        executor.scheduleTaskWithPriority(middle, 20, TaskType.TYPE_LABEL_COVER_CHANGE);
        // getTasks counts the running blocker as well as the three waiting tasks.
        assertEquals(4, executor.getTasks().size());
        blocker.release.countDown();

        // Priorities 90, 20 and 10 start highest first, whatever order they were scheduled in. low
        // (10) is last, so its completion means all four are done.
        assertTrue(low.completed.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("blocker started", "blocker run", "blocker completed",
                "high started", "high run", "high completed",
                "middle started", "middle run", "middle completed",
                "low started", "low run", "low completed"), events);
    }

    @Test
    public void aTypeAtItsLimitWaitsWhileOtherTypesRun() throws Exception {
        events.clear();
        // There are three slots, but the test expects only one TYPE_UPLOAD task to run at a time.
        NetworkTaskExecutor executor = new NetworkTaskExecutor(3);
        RecordingTask firstUpload = new RecordingTask("upload1", true);
        RecordingTask secondUpload = new RecordingTask("upload2", false);
        RecordingTask download = new RecordingTask("download", true);

        executor.scheduleTaskWithPriority(firstUpload, 90, TaskType.TYPE_UPLOAD);
        executor.scheduleTaskWithPriority(secondUpload, 90, TaskType.TYPE_UPLOAD);
        executor.scheduleTaskWithPriority(download, 10, TaskType.TYPE_DOWNLOAD);

        // One upload at a time: the lower-priority download starts, the second upload waits.
        assertTrue(firstUpload.started.await(5, TimeUnit.SECONDS));
        assertTrue(download.started.await(5, TimeUnit.SECONDS));
        // For 200 ms the second upload does not start, although the lower-priority download has
        // taken a slot.
        assertFalse(secondUpload.started.await(200, TimeUnit.MILLISECONDS));

        firstUpload.release.countDown();
        // Releasing the first upload frees the upload limit, and the second upload, which does not
        // block, runs straight through.
        assertTrue(secondUpload.completed.await(5, TimeUnit.SECONDS));
        download.release.countDown();
        assertTrue(download.completed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aFailedTaskIsResumedUntilItAsksNoMoreReschedule() throws Exception {
        events.clear();
        NetworkTaskExecutor executor = new NetworkTaskExecutor(1);
        RecordingTask task = new RecordingTask("download", false);
        task.failFirstRun = true;

        executor.scheduleTaskWithPriority(task, 90, TaskType.TYPE_DOWNLOAD);

        assertTrue(task.completed.await(5, TimeUnit.SECONDS));
        // The trace shows the failed run followed by onTaskRestarted and resume, not a second run.
        // The task is reported completed only after the successful resume.
        assertEquals(Arrays.asList("download started", "download run",
                "download restarted", "download resume", "download completed"), events);
        // The first query has count 0 with the thrown exception, which returns now. The second has
        // count 1 with no exception, which returns -1, ending the task.
        assertEquals(0, task.rescheduleQueries.get(0));
        assertSame(IllegalStateException.class, task.rescheduleQueries.get(1).getClass());
        assertEquals(1, task.rescheduleQueries.get(2));
        assertNull(task.rescheduleQueries.get(3));
        assertTrue(executor.getTasks().isEmpty());
    }
}
