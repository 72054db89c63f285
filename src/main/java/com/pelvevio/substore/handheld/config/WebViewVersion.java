package com.pelvevio.substore.handheld.config;

/**
 * Minimum WebView provider version check, by major version.
 */
public final class WebViewVersion {

	public static final int MIN_MAJOR = 111;

	private WebViewVersion() {}

	/** Leading decimal major version, or -1 when the provider reports none. */
	public static int major(String versionName) {
		if (versionName == null) {
			return -1;
		}

		int end = 0;
		while (end < versionName.length() && Character.isDigit(versionName.charAt(end))) {
			end++;
		}

		// More than six digits is refused so parseInt cannot overflow. "111.0.5563" gives 111.
		return end == 0 || end > 6 ? -1 : Integer.parseInt(versionName.substring(0, end));
	}

	public static boolean isSupported(String versionName) {
		// -1 is below MIN_MAJOR, so an unknown version counts as unsupported.
		return major(versionName) >= MIN_MAJOR;
	}
}
