/*
 * MIDlet entry point that registers itself with AppHost, builds its ScreenManager and splits the
 * "Gmode-AppParam" property into space-separated appParams. The first startApp calls onFirstStart,
 * while later calls resume by deactivating the screen manager and showing its menu. Either way,
 * AppHost.run is started only while AppHost's state is 0. pauseApp sets that state to 2, and
 * destroyApp resets it to 0 before releasing the screen manager.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public final class NyanSpace extends MIDlet {
	private boolean started;
	private boolean resumed;

	public ScreenManager screenManager = null;
	public final String[] appParams;
	public static NyanSpace instance = null;

	public NyanSpace() {
        AppHost.attach(this);
       
        screenManager = new ScreenManager(this);
		instance = this;

		String value = super.getAppProperty("Gmode-AppParam");

		// A missing or empty property yields an empty array rather than null.
		if( value == null || value.length() == 0 ) {
			appParams = new String[0];
		} else {
			Vector values = new Vector(16);
			StringBuffer string = new StringBuffer(64);

			int length = value.length();
			char[] chars = value.toCharArray();

			// split the parameter string on spaces
			for( int i = 0; i < length; i++ ) {
				string.delete(0, string.length());

				if (chars[i] != ' ') {
					for( ; (i < length) && (chars[i] != ' '); i++ ) {
						string.append(chars[i]);
					}

					if (string.length() > 0) {
						values.addElement(string.toString());
					}
				}
			}

			appParams = new String[values.size()];

			values.copyInto(appParams);
		}
    }

	public final void startApp() {
		if( started ) {
			resumed = true;
			
            getScreenManager().setActive(false);
			
            Menu menu = getScreenManager().getMenu();
        
            if( menu != null ) {
                menu.setShown(true);
            }
		} else {
			started = true;
			onFirstStart();
		}

		if (AppHost.getState() == 0) {
			try {
                AppHost.run(screenManager);
			} catch (Exception e) {
				AppHost.logError(e.toString());
			}
		}
    }

	public void pauseApp() {
		AppHost.setState(2);
	}

	public final void destroyApp(boolean unconditional) {
        AppHost.setState(0);
      
        // Release failures are swallowed so notifyDestroyed is still reached.
        try {
            getScreenManager().release();
        } catch( Throwable t ) { }

		notifyDestroyed();
	}

	public final ScreenManager getScreenManager() {
		return screenManager;
	}

	/**
	 * Empty hook, run once on the first startApp.
	 */
	public void onFirstStart() {
	}

	public void showStartup() {
         Log.print("StartUP");
         new Game(this).run();

	}

	public void showTextBox(TextBox box) {
		Display display = Display.getDisplay(this);
		display.setCurrent(box);
	}

	public void showMainScreen() {
        AppHost.gameCanvas.setFullScreenMode(true);
        Display display = Display.getDisplay(this);
		display.setCurrent(screenManager.getView());
	}
}
