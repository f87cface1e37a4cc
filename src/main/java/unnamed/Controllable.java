package unnamed;

/**
 * A counter and a phase that can be read, set and reset.
 */
public interface Controllable {
    void setPhase(int phase);

    void setCount(int count);

    int getCount();

    int getPhase();

    void reset();
}
