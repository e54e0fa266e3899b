package com.cymevex.coffee.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The readings of one pour. getWtList and getRecordList are the same list; maxWeight follows
 * every record added to it.
 */
public class PourData implements Serializable {
    public float maxWeight;
    private final ArrayList<WeightTimeRecord> mRecords = new RecordList();

    public List<WeightTimeRecord> getWtList() {
        return mRecords;
    }

    public List<WeightTimeRecord> getRecordList() {
        return mRecords;
    }

    public float getMaxWeight() {
        return maxWeight;
    }

    /**
     * Weight at the given time, interpolated between the two records around it; before the first
     * or after the last record that record's weight, and 0 without records.
     */
    public float getApproximateY(long time) {
        if (mRecords.isEmpty()) {
            return 0;
        }
        WeightTimeRecord prev = mRecords.get(0);
        if (time <= prev.timestamp) {
            return prev.weight;
        }
        for (WeightTimeRecord record : mRecords) {
            if (record.timestamp >= time) {
                long span = record.timestamp - prev.timestamp;
                if (span == 0) {
                    return record.weight;
                }
                return prev.weight + (record.weight - prev.weight) * (time - prev.timestamp) / span;
            }
            prev = record;
        }
        return prev.weight;
    }

    private class RecordList extends ArrayList<WeightTimeRecord> {
        @Override
        public boolean add(WeightTimeRecord record) {
            if (record.weight > maxWeight) {
                maxWeight = record.weight;
            }
            return super.add(record);
        }
    }
}
