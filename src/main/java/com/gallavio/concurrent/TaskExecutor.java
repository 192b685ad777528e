package com.gallavio.concurrent;

import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on background threads. Waiting tasks start in order of priority (the higher value
 * first, and in scheduling order for equal priorities) as soon as {@link TaskType} grants a slot
 * for their type: at most maxThreadCount tasks of the non-local types run at once, and each type
 * also has its own limit. A task whose type is full does not hold back tasks of other types.
 * After each run the task is asked for its next execution time; a task that gives one is run
 * again at that time, the others are completed.
 */
public class TaskExecutor {

    private static final String TAG_LOG = TaskExecutor.class.getSimpleName();

    private final TaskType taskType = new TaskType();

    private final List<ScheduledTask> waitingTasks = new ArrayList<>();
    private final List<ScheduledTask> runningTasks = new ArrayList<>();
    private final List<ScheduledTask> rescheduledTasks = new ArrayList<>();
    private long sequence = 0;

    private final ExecutorService threads;
    private final ScheduledExecutorService rescheduleTimer;

    private static final Comparator<ScheduledTask> BY_PRIORITY = (a, b) -> {
        if (a.priority != b.priority) {
            return a.priority > b.priority ? -1 : 1;
        }
        return Long.compare(a.sequence, b.sequence);
    };

    /**
     * @param maxThreadCount how many tasks of the non-local types may run at the same time
     */
    public TaskExecutor(int maxThreadCount) {
        taskType.setMaxThreadCount(maxThreadCount);
        final AtomicInteger threadNumber = new AtomicInteger();
        threads = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, TAG_LOG + "-" + threadNumber.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        rescheduleTimer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, TAG_LOG + "-reschedule");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Queues a task.
     *
     * @param task the task to run
     * @param priority the higher the value, the sooner the task starts
     * @param type one of the TaskType.TYPE_* values, whose limit applies to the task
     */
    public void scheduleTaskWithPriority(Task task, int priority, int type) {
        Log.debug(TAG_LOG, () -> "Scheduling task " + task.getId() + " priority " + priority + " type " + type);
        task.onTaskScheduled();
        synchronized (this) {
            waitingTasks.add(new ScheduledTask(task, priority, type, sequence++));
        }
        startWaitingTasks();
    }

    /**
     * Returns the tasks waiting, running or waiting for a reschedule.
     */
    public synchronized List<Task> getTasks() {
        Vector<Task> tasks = new Vector<>();
        for (ScheduledTask scheduledTask : runningTasks) {
            tasks.add(scheduledTask.task);
        }
        for (ScheduledTask scheduledTask : waitingTasks) {
            tasks.add(scheduledTask.task);
        }
        for (ScheduledTask scheduledTask : rescheduledTasks) {
            tasks.add(scheduledTask.task);
        }
        return tasks;
    }

    public synchronized void logTasksStatus() {
        Log.info(TAG_LOG, "Tasks status: " + runningTasks.size() + " running, " + waitingTasks.size()
                + " waiting, " + rescheduledTasks.size() + " rescheduled");
        logTasks("Running", runningTasks);
        logTasks("Waiting", waitingTasks);
        logTasks("Rescheduled", rescheduledTasks);
    }

    private void logTasks(String state, List<ScheduledTask> tasks) {
        for (ScheduledTask scheduledTask : tasks) {
            Log.info(TAG_LOG, state + ": " + scheduledTask);
        }
    }

    private synchronized void startWaitingTasks() {
        Collections.sort(waitingTasks, BY_PRIORITY);
        Iterator<ScheduledTask> iterator = waitingTasks.iterator();
        while (iterator.hasNext()) {
            ScheduledTask scheduledTask = iterator.next();
            // The check reserves the slot when it grants it; runTask gives it back.
            if (taskType.checkPermissionForNewThread(scheduledTask.type)) {
                iterator.remove();
                runningTasks.add(scheduledTask);
                threads.execute(() -> runTask(scheduledTask));
            }
        }
    }

    private void runTask(ScheduledTask scheduledTask) {
        Task task = scheduledTask.task;
        Throwable error = null;
        try {
            if (scheduledTask.rescheduleCount == 0) {
                task.onTaskStarted();
                task.run();
            } else {
                task.onTaskRestarted();
                if (task instanceof ResumableTask) {
                    ((ResumableTask) task).resume();
                } else {
                    task.run();
                }
            }
        } catch (Throwable t) {
            Log.error(TAG_LOG, "Task " + task.getId() + " failed", t);
            error = t;
        }

        long nextRunTime = -1;
        try {
            nextRunTime = task.getNextSuggestedRescheduleTime(scheduledTask.rescheduleCount, error);
        } catch (Throwable t) {
            Log.error(TAG_LOG, "Cannot get the reschedule time of task " + task.getId(), t);
        }

        synchronized (this) {
            runningTasks.remove(scheduledTask);
            taskType.removeTaskFromCount(scheduledTask.type);
            if (nextRunTime >= 0) {
                scheduledTask.rescheduleCount++;
                rescheduledTasks.add(scheduledTask);
            }
        }
        if (nextRunTime >= 0) {
            long delay = Math.max(0, nextRunTime - System.currentTimeMillis());
            Log.info(TAG_LOG, "Task " + task.getId() + " rescheduled in " + delay + " ms");
            rescheduleTimer.schedule(() -> requeue(scheduledTask), delay, TimeUnit.MILLISECONDS);
        } else {
            try {
                task.onTaskCompleted();
            } catch (Throwable t) {
                Log.error(TAG_LOG, "Task " + task.getId() + " failed on completion", t);
            }
        }
        startWaitingTasks();
    }

    private void requeue(ScheduledTask scheduledTask) {
        synchronized (this) {
            rescheduledTasks.remove(scheduledTask);
            waitingTasks.add(scheduledTask);
        }
        startWaitingTasks();
    }

    private static class ScheduledTask {
        final Task task;
        final int priority;
        final int type;
        final long sequence;
        int rescheduleCount = 0;

        ScheduledTask(Task task, int priority, int type, long sequence) {
            this.task = task;
            this.priority = priority;
            this.type = type;
            this.sequence = sequence;
        }

        @Override
        public String toString() {
            return task.getId() + " (priority " + priority + ", type " + type
                    + ", rescheduled " + rescheduleCount + " times)";
        }
    }
}
