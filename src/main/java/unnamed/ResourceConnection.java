/*
 * Read-only StreamConnection over a classpath resource: input streams come from
 * getResourceAsStream, while output is refused.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

public class ResourceConnection implements StreamConnection {
	private String resourcePath;

	public ResourceConnection(String path) {
		this.resourcePath = path;
	}

	/**
	 * Writing is unsupported; both output methods always throw IOException.
	 */
	public DataOutputStream openDataOutputStream() throws IOException {
		throw new IOException();
	}

	public OutputStream openOutputStream() throws IOException {
		throw new IOException();
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public InputStream openInputStream() throws IOException {
		InputStream resourceAsStream = getClass().getResourceAsStream(resourcePath);

		// A missing resource surfaces as IOException instead of a null stream.
		if (resourceAsStream == null) {
			throw new IOException();
		}

		return resourceAsStream;
	}

	/**
	 * Holds nothing itself, so closing does nothing; opened streams need closing separately.
	 */
	public void close() throws IOException {
	}
}
