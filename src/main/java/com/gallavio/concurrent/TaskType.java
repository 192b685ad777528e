/*
 * Keeps per-type and overall counts of running tasks and decides whether a new task of a given
 * type may start. The constructor fills two maps keyed by the type constants: one with each type's
 * cap, and one with running counts starting at zero. A caller asks checkPermissionForNewThread
 * before starting a task, which counts the task in on success. The caller must call
 * removeTaskFromCount when that task ends so the slot frees. Local operations are limited only by
 * their own cap, while all other types also share the overall cap in maxThreadCount.
 */
package com.gallavio.concurrent;

import java.util.HashMap;
import java.util.Map;

public class TaskType {

    /**
     * Type ids 0 to 13 are the keys in both maps; only these fourteen have entries until
     * setMaxTypeThreads adds a cap.
     */
    public final static int TYPE_LOCAL_OPERATION = 0;
    public final static int TYPE_DOWNLOAD = 1;
    public final static int TYPE_UPLOAD = 2;
    public final static int TYPE_SHARE = 3;
    public final static int TYPE_ADD_TO_LABEL = 4;
    public final static int TYPE_REMOVE_FROM_LABEL = 5;
    public final static int TYPE_REFRESH = 6;
    public final static int TYPE_REFRESH_SERVICES = 7;
    public final static int TYPE_DELETE = 8;
    public final static int TYPE_FAMILY_ACTION = 9;
    public final static int TYPE_GENERIC_NETWORK_OPERATION = 10;
    public final static int TYPE_LABEL_RENAME = 11;
    public final static int TYPE_LABEL_COVER_CHANGE = 12;
    public final static int TYPE_SAVE_METADATA = 13;

    private final int DEFAULT_MAX_THREADS_COUNT = 3;
    /**
     * Overall cap shared by all non-local types, 3 unless changed through setMaxThreadCount.
     */
    private int maxThreadCount = DEFAULT_MAX_THREADS_COUNT;

    protected static final int DEFAULT_MAX_TYPE_LOCAL_OPERATION_THREAD_COUNT = 5;
    /**
     * Integer.MAX_VALUE as a cap means no per-type limit in practice, since a count never reaches
     * it.
     */
    private static final int UNDEFINED_TYPE_THREADS_COUNT = Integer.MAX_VALUE;
    protected static final int DEFAULT_MAX_TYPE_UPLOAD_THREAD_COUNT = 1;
    protected static final int DEFAULT_THREAD_COUNT_INITIALIZATION = 0;

    private HashMap<Integer, Integer> taskTypeMax = new HashMap<>();
    private HashMap<Integer, Integer> taskTypeCount = new HashMap<>();

    public TaskType() {
        // Order matters: specifyMaxNumberThreads overwrites the upload and local caps set here, so
        // swapping the calls would leave them unlimited.
        initMaxThread();
        specifyMaxNumberThreads();
        initCountThread();
    }

    private void initMaxThread() {
        taskTypeMax.put(TYPE_DOWNLOAD, UNDEFINED_TYPE_THREADS_COUNT);// 1
        taskTypeMax.put(TYPE_UPLOAD, UNDEFINED_TYPE_THREADS_COUNT);// 2
        taskTypeMax.put(TYPE_SHARE, UNDEFINED_TYPE_THREADS_COUNT);// 3
        taskTypeMax.put(TYPE_ADD_TO_LABEL, UNDEFINED_TYPE_THREADS_COUNT);// 4
        taskTypeMax.put(TYPE_REMOVE_FROM_LABEL, UNDEFINED_TYPE_THREADS_COUNT);// 5
        taskTypeMax.put(TYPE_REFRESH, UNDEFINED_TYPE_THREADS_COUNT);// 6
        taskTypeMax.put(TYPE_REFRESH_SERVICES, UNDEFINED_TYPE_THREADS_COUNT);// 7
        taskTypeMax.put(TYPE_DELETE, UNDEFINED_TYPE_THREADS_COUNT);// 8
        taskTypeMax.put(TYPE_FAMILY_ACTION, UNDEFINED_TYPE_THREADS_COUNT);// 9
        taskTypeMax.put(TYPE_GENERIC_NETWORK_OPERATION, UNDEFINED_TYPE_THREADS_COUNT);// 10
        taskTypeMax.put(TYPE_LOCAL_OPERATION, UNDEFINED_TYPE_THREADS_COUNT);// 0
        taskTypeMax.put(TYPE_LABEL_RENAME, UNDEFINED_TYPE_THREADS_COUNT);//11
        taskTypeMax.put(TYPE_LABEL_COVER_CHANGE, UNDEFINED_TYPE_THREADS_COUNT);//12
        taskTypeMax.put(TYPE_SAVE_METADATA, UNDEFINED_TYPE_THREADS_COUNT);//13
    }

    private void initCountThread() {
        taskTypeCount.put(TYPE_DOWNLOAD, DEFAULT_THREAD_COUNT_INITIALIZATION);
        taskTypeCount.put(TYPE_UPLOAD, DEFAULT_THREAD_COUNT_INITIALIZATION);
        taskTypeCount.put(TYPE_SHARE, DEFAULT_THREAD_COUNT_INITIALIZATION);
        taskTypeCount.put(TYPE_ADD_TO_LABEL, DEFAULT_THREAD_COUNT_INITIALIZATION);
        taskTypeCount.put(TYPE_REMOVE_FROM_LABEL, DEFAULT_THREAD_COUNT_INITIALIZATION);
        taskTypeCount.put(TYPE_REFRESH, DEFAULT_THREAD_COUNT_INITIALIZATION);
        taskTypeCount.put(TYPE_REFRESH_SERVICES, DEFAULT_THREAD_COUNT_INITIALIZATION);
        taskTypeCount.put(TYPE_DELETE, DEFAULT_THREAD_COUNT_INITIALIZATION);
        taskTypeCount.put(TYPE_FAMILY_ACTION, DEFAULT_THREAD_COUNT_INITIALIZATION);
        taskTypeCount.put(TYPE_GENERIC_NETWORK_OPERATION, DEFAULT_THREAD_COUNT_INITIALIZATION);
        taskTypeCount.put(TYPE_LOCAL_OPERATION, DEFAULT_THREAD_COUNT_INITIALIZATION);
        taskTypeCount.put(TYPE_LABEL_RENAME, DEFAULT_THREAD_COUNT_INITIALIZATION);
        taskTypeCount.put(TYPE_LABEL_COVER_CHANGE, DEFAULT_THREAD_COUNT_INITIALIZATION);
        taskTypeCount.put(TYPE_SAVE_METADATA, DEFAULT_THREAD_COUNT_INITIALIZATION);
    }

    private void specifyMaxNumberThreads() {
        taskTypeMax.put(TYPE_UPLOAD, DEFAULT_MAX_TYPE_UPLOAD_THREAD_COUNT);
        taskTypeMax.put(TYPE_LOCAL_OPERATION, DEFAULT_MAX_TYPE_LOCAL_OPERATION_THREAD_COUNT);
    }

    public int getMaxThreadCount() {
        return maxThreadCount;
    }

    public void setMaxThreadCount(int maxThreadCount) {
        this.maxThreadCount = maxThreadCount;
    }

    /**
     * Unboxes the map value, so a type with no cap entry throws NullPointerException.
     */
    public int getMaxTypeThread(int taskType) {
        return taskTypeMax.get(taskType);
    }

    public void setMaxTypeThreads(int taskType, int maxThreads) {
        taskTypeMax.put(taskType, maxThreads);
    }

    /**
     * taskType needs entries in both maps, or unboxing a missing value throws
     * NullPointerException.
     */
    protected boolean checkPermissionForNewThread(int taskType) {
        int taskCountMax = taskTypeMax.get(taskType);
        int taskTypeTotalCount = 0;
        // Local operations skip this sum, leaving the total at 0, so the overall cap blocks them
        // only when it is set to 0 or below.
        if (taskType != TYPE_LOCAL_OPERATION) {
            for (Map.Entry<Integer, Integer> entry : taskTypeCount.entrySet()) {
                if (!entry.getKey().equals(TYPE_LOCAL_OPERATION)) {
                    taskTypeTotalCount += entry.getValue();
                }
            }
        }
        // Example with defaults: two downloads and one share running make the total 3, so an
        // upload is refused even though its own count of 0 is below its cap of 1.
        if (maxThreadCount <= taskTypeTotalCount || taskCountMax <= taskTypeCount.get(taskType)) {
            return false;
        } else {
            int currentVal = taskTypeCount.get(taskType);
            // Counting the task in here reserves the slot, so the caller must not count it again
            // and must later call removeTaskFromCount.
            taskTypeCount.put(taskType, ++currentVal);
            return true;
        }
    }

    /**
     * Decrements the running count, clamped at 0 so an extra call cannot go negative; like the
     * check, it needs a count entry for the type.
     */
    protected void removeTaskFromCount(int taskType) {
        taskTypeCount.put(taskType, (taskTypeCount.get(taskType) > 0) ? taskTypeCount.get(taskType) - 1 : 0);
    }
}
