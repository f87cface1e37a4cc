package unnamed;

/**
 * A queue of key ids, plus key bits that are held apart from the queue.
 */
public interface Controllable {
    void addKey(int keyId);

    void setCount(int count);

    int nextKey();

    int getKeyBits();

    void reset();
}
