package unnamed;

/**
 * Fixed-size circular buffer of ints. All indices are 3-bit masked so the
 * buffer holds up to 6 queued entries.
 */
public class RingBuffer implements Controllable {

    private int[] buffer;
    private int readIndex;
    private int writeIndex;

    public RingBuffer() {
        buffer = new int[8];
    }

    /** No-op. */
    public synchronized void setCount(int value) {}

    /** No-op; returns 0. */
    public synchronized int getKeyBits() {
        return 0;
    }

    /** Append one entry unless the sentinel value -1 is passed; drops it when full. */
    public synchronized void addKey(int value) {
        if (value == -1)
            return;

        // Wrapped distance from reader to writer, e.g. write 1 and read 6 give (1 - 6) & 7 = 3
        // queued entries.
        int occupied = (writeIndex - (readIndex & 7)) & 7;
        // Capping at six keeps the writer from catching up with the reader, which would look
        // empty.
        if (occupied < 6) {
            buffer[writeIndex] = value;
            writeIndex = (writeIndex + 1) & 7;
        }
    }

    /** Drop all pending entries. */
    public synchronized void reset() {
        // Only the reader moves; old values stay in the array until overwritten.
        readIndex = writeIndex;
    }

    /** Pop the next entry, or return -1 if the buffer is empty. */
    public synchronized int nextKey() {
        if (readIndex == writeIndex)
            return -1;

        int value = buffer[readIndex];
        readIndex = (readIndex + 1) & 7;
        return value;
    }
}
