/*
 * Builds each id from three fields: milliseconds since EPOCH shifted left 22 bits, the worker id
 * shifted left 12 bits, and a 12-bit counter within the millisecond. makeId is synchronized, so
 * lastMillis and sequence stay consistent and one instance's ids keep rising.
 */
package renrano.combofs.id.impl;

import renrano.combofs.id.IdMaker;

/**
 * 雪花算法ID：起始时间以来的毫秒数 + 机器ID + 毫秒内序列号，应用重启后仍不重复
 */
public class SequenceIdImpl implements IdMaker {

    private static final long EPOCH = 1577836800000L; // 2020-01-01 UTC

    private static final long WORKER_BITS = 10L;

    private static final long SEQUENCE_BITS = 12L;

    private static final long SEQUENCE_MASK = (1L << SEQUENCE_BITS) - 1;

    private final long workerId;

    private long lastMillis = -1L;

    private long sequence = 0L;

    public SequenceIdImpl(Long workerId) {
        this.workerId = workerId;
    }

    @Override
    public synchronized Long makeId() {
        // Taking the max with lastMillis means a clock that steps back keeps using the last
        // millisecond and its counter, so ids never go down.
        long millis = Math.max(System.currentTimeMillis(), lastMillis);
        if (millis == lastMillis) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                // 本毫秒序列号用尽，等待下一毫秒
                while (millis <= lastMillis) {
                    millis = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastMillis = millis;
        // workerId must fit in 10 bits (0 to 1023) to stay clear of the time field. For example,
        // an offset of 5 ms, worker 1 and sequence 3 give 5<<22 | 1<<12 | 3 = 20975619.
        return ((millis - EPOCH) << (WORKER_BITS + SEQUENCE_BITS)) | (workerId << SEQUENCE_BITS) | sequence;
    }
}
