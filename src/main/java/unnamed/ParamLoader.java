/*
 * Static helpers for showing a blocking message form, splitting text on one character, and loading
 * parameter lines from a resource whose bytes are offset by a repeating key. loadParameters reads
 * the resource "fi" through readKeyedFile, which subtracts the bytes of "key" and stores the byte
 * count read in the shared static length. That count then bounds the string that split cuts into
 * lines. showForm and setCurrentAndWait poll the shared Display, and showForm's command branch
 * waits until some listener sets finished.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class ParamLoader {
	private static int length;
	public static boolean finished; // 執行完成標記
	public static Display display;
	public static int result;
	public static javax.microedition.lcdui.ChoiceGroup choices;

	public static void showForm(String vbid, String vparam, String vCommand,
			Runnable vRun, Display vDisplay, javax.microedition.lcdui.CommandListener vCommandListener) {
		display = vDisplay;
		Displayable m_current = display.getCurrent();
		sleep(200);

		Form form = new Form(vbid);
		form.append(vparam);

		if (vRun == null) {// No task: wait for the user's command
			form.addCommand(new Command(vCommand, Command.OK, 1));
			form.setCommandListener(vCommandListener);
			setCurrentAndWait(form);
			// The supplied listener must set finished to true, and until it does this thread polls
			// every 200 ms.
			finished = false;
			while (!finished)
				sleep(200);
		} else {// Run the task while the form is shown
			setCurrentAndWait(form);
			vRun.run();
		}

		// Back to the previous screen
		setCurrentAndWait(m_current);
	}

	public static void setCurrentAndWait(Displayable d) {
		display.setCurrent(d);
		// Polls every 100 ms until the display reports d as current, because setCurrent may take
		// effect later.
		while (display.getCurrent() != d)
			sleep(100);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static final String[] split(String sStr, char sToken) {
		if (sStr == null || sStr.length() == 0)
			return null;

		Vector vec = new Vector();
		String rc[];
		int a = 0;

		// Example: "a,,b" with ',' gives "a", "", "b". A trailing separator adds a final empty
		// string.
		while (a != -1) {
			int b = sStr.indexOf(sToken, a);
			if (b == -1) {
				vec.addElement(sStr.substring(a));
				a = -1;
			} else {
				vec.addElement(sStr.substring(a, b));
				a = b + 1;
			}
		}

		rc = new String[vec.size()];

		for (int i = 0; i < vec.size(); i++)
			rc[i] = (String) vec.elementAt(i);

		return rc;
	}


	/**
	 * byte陣列減去key陣列。
	 * @param key key陣列
	 * @param byteArr byte陣列
	 * @return 相減結果的byte陣列
	 */
	public static byte[] subtractKey(byte[] key, byte[] byteArr) {
		if (key == null || byteArr == null) {
			throw new IllegalArgumentException();
		}

		byte[] result = new byte[byteArr.length];
		System.arraycopy(byteArr, 0, result, 0, byteArr.length);

		// key解碼
		int count = 0;
		// Each byte is reduced by the key byte at its position modulo the key length. For example,
		// key {1,2} and data {5,5,5} give {4,3,4}.
		for (int k = 0; k < (byteArr.length / key.length); k++) {
			for (int j = 0; j < key.length; j++) {
				result[count++] -= key[j];
			}
		}

		for (int k = 0; k < (byteArr.length % key.length); k++) {
			result[count++] -= key[k];
		}

		return result;
	}

	public static byte[] readKeyedFile(String dataName, String keyName) {
		byte[] result = null;
		byte[] keyData = null;
		boolean keyExist = true;

		DataInputStream is = null;
		DataInputStream kis = null;
		try {
			is = Resources.openStream(dataName);
			keyData = new byte[is.available()];
			int keyDataLength = is.read(keyData);

			result = new byte[keyDataLength];

			try {
				kis = Resources.openStream(keyName);
				byte[] keyArr = new byte[kis.available()];
				kis.read(keyArr);
				result = subtractKey(keyArr, keyData);
			} catch (Exception e) {
				// Without a readable key, the raw data bytes are returned unchanged by the finally
				// block.
				keyExist = false;
				System.out.println("Get key error: keyname=" + keyName
						+ "Exception=" + e.toString());
			}

			// loadParameters relies on this count to bound its string conversion.
			setLength(keyDataLength);
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
					kis.close();
				} catch (Exception e) {
				}
			}
			return keyExist ? result : keyData;
		}
	}

	private static int getLength() {
		return length;
	}

	private static void setLength(int length) {
		ParamLoader.length = length;
	}
	
	public static String[] loadParameters(int count) {
		int i;
		String rc[] = new String[count];
		byte[] keyData;
		// Start reading Fi file
		keyData = readKeyedFile("fi", "key");

		String[] fi = split(new String(keyData, 0, getLength()), '\n');
		try {
			// Each value is the text after the line's first '=', up to but not including the
			// line's final character. A line without '=' starts at index 0.
			for (i = 0; i < count; i++)
				rc[i] = fi[i].substring(fi[i].indexOf("=") + 1, fi[i]
						.length() - 1);
		} catch (Exception e) {
			// Any failure, such as fewer lines than count, leaves the remaining entries null.
			System.out.println("parameters Fi Error Exception="+e.toString());
		}
		return rc;
	}	
}
