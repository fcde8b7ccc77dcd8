package unnamed;

/**
 * Time-ordered 64-bit ids: milliseconds since 2020, then the data-center and worker ids (5 bits
 * each) and a 12-bit sequence within the same millisecond.
 */
public class IdGenerator {
    public static final long EPOCH = 1577836800000L;

    public final long workerId;
    public final long datacenterId;
    public long sequence = 0L;
    public long lastTimestamp = -1L;

    public IdGenerator(long workerId, long datacenterId) {
        this.workerId = workerId & 31;
        this.datacenterId = datacenterId & 31;
    }

    public synchronized long nextId() {
        long now = System.currentTimeMillis();
        if (now == lastTimestamp) {
            sequence = (sequence + 1) & 4095;
            if (sequence == 0) {
                while (now <= lastTimestamp) {
                    now = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = now;
        return ((now - EPOCH) << 22) | (datacenterId << 17) | (workerId << 12) | sequence;
    }
}
