package unnamed;

import java.io.IOException;

/**
 * The save store is missing, empty or can't be read.
 */
public class SaveException extends IOException {
}
