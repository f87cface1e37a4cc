package unnamed;

/**
 * Fixed-point number with 16 fraction bits, so 65536 is 1.0. An int is taken as a whole number
 * and a long as the raw fixed-point value.
 */
public final class Fixed {
    private final long raw;

    public Fixed(int whole) {
        raw = (long) whole << 16;
    }

    public Fixed(long raw) {
        this.raw = raw;
    }

    /**
     * The raw fixed-point value.
     */
    public long value() {
        return raw;
    }

    /**
     * Square root, digit by digit; a negative value gives 0.
     */
    public static Fixed sqrt(Fixed f) {
        // Shifting by 16 more makes the root come out with 16 fraction bits: 4.0 (raw 262144)
        // gives root 131072, which is 2.0. This holds for raw values below 2^47, which covers
        // every Fixed made from an int.
        long n = f.raw << 16;
        long root = 0;
        long bit = 1L << 62;
        // A negative n stays below every bit, so bit reaches 0, the next loop never runs, and the
        // root is 0.
        while (bit > n) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return new Fixed(root);
    }

    /**
     * Arc tangent in radians. Two half-angle steps bring the argument below tan(pi/8), where four
     * terms of the series are enough.
     */
    public static Fixed atan(Fixed f) {
        double x = f.raw / 65536.0;
        x = x / (1 + Math.sqrt(1 + x * x));
        x = x / (1 + Math.sqrt(1 + x * x));
        double x2 = x * x;
        // Each halving step halves the angle, so the series result is multiplied by 4.
        double angle = 4 * x * (1 - x2 * (1.0 / 3 - x2 * (1.0 / 5 - x2 / 7)));
        // Rounds to the nearest raw unit.
        return new Fixed((long) Math.floor(angle * 65536 + 0.5));
    }
}
