package com.gallavio.client.engine;

/**
 * A span of time, from start to end (milliseconds since the epoch).
 */
public class DateRange {

    private final long startDate;
    private final long endDate;

    public DateRange(long startDate, long endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    @Override
    public String toString() {
        return "DateRange[" + startDate + ", " + endDate + "]";
    }
}
