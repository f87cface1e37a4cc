package unnamed;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

public class Connector {

	private Connector() {
	}

	public static StreamConnection openConnection(String name) throws IOException,
			IllegalArgumentException, NullPointerException {

		if (name == null)
			throw new NullPointerException();

		if (name.startsWith("resource://"))
			return new ResourceConnection(name.substring("resource://"
					.length()));

		if (name.startsWith("rms://"))
			return new RecordStoreConnection(name.substring("rms://".length()));

		if (name.startsWith("file://"))
			return (StreamConnection) javax.microedition.io.Connector
					.open(name);

		throw new IllegalArgumentException();
	}
}
