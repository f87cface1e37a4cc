/*
 * Lazily loads five launch parameters, from application properties when "sid" is present and
 * otherwise from ParamLoader, and exposes them by index and as a code derived from the first.
 */
package au;

import unnamed.AppHost;
import unnamed.ParamLoader;

public class Authorize {
    public static int sessionSeed = 31;
	public static String[] params;

	/**
	 * Loads on first use; a failed load leaves params null, so the next call retries, and
	 * out-of-range indexes return null.
	 */
	public static final String getParam(int index) {
		if( null == params && !loadParams() ) {
			return null;
		}

		if( index < 0 || index >= params.length ) {
			return null;
		}

		return params[index];
	}

	/**
	 * Maps the first parameter: missing gives 0, "-1" gives 1, "0" gives 2, anything else 3.
	 */
	public final static int getAuthModeCode() {
		String s = getParam(0);

		if( null == s ) {
			return 0;
		}

		if( s.equals("-1") ) {
			return 1;
		} else {
			if( s.equals("0") ) {
				return 2;
			}
		}

		return 3;
	}

	public final static boolean loadParams() {
		try {
			params = new String[5];

			params[0] = AppHost.midlet.getAppProperty("sid");

			if( null != params[0] ) {
				params[1] = AppHost.midlet.getAppProperty("auth-mode");
				params[2] = AppHost.midlet.getAppProperty("auth-value");
				params[3] = AppHost.midlet.getAppProperty("opid");
				params[4] = AppHost.midlet.getAppProperty("surl");

				return true;
			}

			// no "sid" property: fall back to the parameter loader
			try {
				params = ParamLoader.loadParameters( params.length );

				return true;
			} catch( Exception e ) {
			}
		} catch (Throwable ignore) {
		}

		// Any failure, including in the property lookups, lands here and reports false.
		params = null;

		return false;
	}

}
