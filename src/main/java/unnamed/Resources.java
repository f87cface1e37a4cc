package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Resources shipped at the top of the MIDlet jar.
 */
public final class Resources {
    private Resources() {
    }

    public static DataInputStream openStream(String name) throws IOException {
        // The leading slash makes the name absolute, so it resolves from the jar's root.
        return new ResourceConnection("/" + name).openDataInputStream();
    }
}
