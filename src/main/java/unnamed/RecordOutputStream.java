/*
 * Data output stream that buffers writes in memory. On close, it copies them into a
 * caller-supplied record array at the given offset and writes that whole array back as the given
 * record of the named store. The store must already exist, because it is opened without creating
 * it. Store errors surface as IOException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public class RecordOutputStream extends DataOutputStream {

	public ByteArrayOutputStream buffer;
	public int recordId;
	public byte[] recordData;
	public int offset;
	public String recordName;

	public static DataOutputStream open(int record, byte[] data, int offset,
			String name) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		return new RecordOutputStream(baos, record, data, offset, name);
	}

	public void close() throws IOException {
		RecordStore rs = null;

		try {
			buffer.flush();
			byte[] b = buffer.toByteArray();
			// The written bytes must fit between offset and the end of recordData, or arraycopy
			// throws.
			System.arraycopy(b, 0, recordData, offset, b.length);

			rs = RecordStore.openRecordStore(recordName, false);
			rs.setRecord(recordId, recordData, 0, recordData.length);
		} catch (RecordStoreFullException e) {
			throw new IOException("儲存空間已滿");
		} catch (RecordStoreException e) {
			throw new IOException(e.getMessage());
		} finally {
			// The store is closed even when the write fails, and errors from closing it are
			// ignored.
			if (rs != null)
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
		}
	}

	private RecordOutputStream(ByteArrayOutputStream baos, int record,
			byte[] data, int offset, String name) {
		super(baos);

		buffer = baos;
		recordId = record;
		recordData = data;
		this.offset = offset;
		recordName = name;
	}
}
