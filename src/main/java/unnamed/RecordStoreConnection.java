/*
 * Presents a record store as a StreamConnection holding one record. Reading loads record 1 whole
 * into memory and closes the store at once. Writing collects bytes in memory, and close() adds
 * them to an empty store or otherwise overwrites record 1. Each stream can be opened once until
 * close() clears it; read failures surface as SaveException and write failures as IOException.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStoreConnection implements StreamConnection {
    private String recordName;
    private ByteArrayInputStream input;
    private ByteArrayOutputStream output;

    public RecordStoreConnection(String name) {
        this.recordName = name;
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public InputStream openInputStream() throws IOException {
        RecordStore rs = null;
        // A second input stream on the same connection fails until close() clears the first.
        if (input != null) {
            throw new SaveException();
        }

        try {
            // With false, a missing store fails instead of being created; a store with no records
            // fails as well.
            rs = RecordStore.openRecordStore(recordName, false);
            if (rs.getNumRecords() <= 0) {
                throw new SaveException();
            }
            input = new ByteArrayInputStream(rs.getRecord(1));
        } catch (RecordStoreException e) {
            throw new SaveException();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        return input;
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public OutputStream openOutputStream() throws IOException {
        if (output != null) {
            throw new IOException("already created OutputStream for RecordStore");
        }

        output = new ByteArrayOutputStream(1024);
        return output;
    }

    public void close() throws IOException {
        RecordStore rs;
        if (input != null) {
            try {
                input.close();
            } catch (Throwable e) {
            }
            input = null;
        }

        if (output != null) {
            rs = null;
            try {
                // Opening with true creates the store if needed; an empty store gets the bytes
                // added, otherwise record 1 is replaced.
                rs = RecordStore.openRecordStore(recordName, true);
                if (rs.getNumRecords() <= 0) {
                    rs.addRecord(output.toByteArray(), 0, output.size());
                } else {
                    rs.setRecord(1, output.toByteArray(), 0, output.size());
                }
            } catch (RecordStoreException e) {
                throw new IOException(e.toString());
            } finally {
                if (rs != null) {
                    try {
                        rs.closeRecordStore();
                    } catch (Exception e) {
                    }
                    rs = null;
                    output = null;
                }
            }
            // If openRecordStore itself throws, rs stays null and output is kept, so a later
            // close() tries the write again.
            output = null;
        }
    }
}
