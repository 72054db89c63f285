package com.pelvevio.substore.handheld.config;

import java.net.URI;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The server origin, pure so its rules are tested without a device.
 *
 * Where it comes from is one rule:
 *
 *   SAVED preference  >  build-time default  >  hardcoded fallback
 *
 * Every rung passes through {@link #normalize}, so nothing malformed can ever
 * become the origin. A bare host gains {@code http://}; any other scheme than
 * plain http is refused.
 */
public final class ServerAddress {

	/** Last-resort default. */
	public static final String DEFAULT = "192.168.1.12:4000";

	/** Prefix of the retired default address. */
	private static final String RETIRED_PREFIX = "http://192.168.29.";

	/** Lowercase host: alphanumeric at both ends, dots and hyphens between. */
	private static final Pattern HOST = Pattern.compile("^[a-z0-9]([a-z0-9.-]*[a-z0-9])?$");

	private ServerAddress() {}

	/**
	 * Startup migration for a saved address. It removes only a saved retired
	 * default; any other address is preserved.
	 */
	public static String migrate(String saved) {
		String origin = normalize(saved);
		// Returns saved untouched, not its normalized form. Only an address that normalizes onto
		// the retired prefix gives null.
		return origin != null && origin.startsWith(RETIRED_PREFIX) ? null : saved;
	}

	/**
	 * The effective origin: saved preference first, then build default, then the
	 * fallback -- normalized, so a bad value never leaks into a fetch.
	 */
	public static String resolve(String saved, String fromBuild) {
		// A saved value wins even when malformed; it then yields null instead of falling through
		// to the next rung.
		if (saved != null) {
			return normalize(saved);
		}

		String built = normalize(fromBuild);
		// A null or empty build value normalizes to null and falls through to DEFAULT.
		return built != null ? built : normalize(DEFAULT);
	}

	/**
	 * Origin from a persisted value, a build value or a user entry. Pure host/port
	 * or plain HTTP only; null when the shape is wrong.
	 */
	public static String normalize(String raw) {
		if (raw == null) {
			return null;
		}

		String text = raw.trim();
		if (text.isEmpty() || text.indexOf(' ') >= 0) {
			return null;
		}

		String lowered = text.toLowerCase(Locale.ROOT);
		if (! lowered.contains("://")) {
			text = "http://" + text;
		} else if (! lowered.startsWith("http://")) {
			return null;
		}

		if (text.endsWith("/")) {
			text = text.substring(0, text.length() - 1);
		}

		URI uri;
		try {
			uri = new URI(text);
		} catch (Exception nope) {
			return null;
		}

		String host = uri.getHost();
		// Only a bare host and port are accepted: no userinfo, query, fragment or path.
		if (host == null || uri.getRawUserInfo() != null || uri.getRawQuery() != null
				|| uri.getRawFragment() != null || (uri.getRawPath() != null && ! uri.getRawPath().isEmpty())) {
			return null;
		}

		host = host.toLowerCase(Locale.ROOT);
		// IPv6 literals, which getHost returns in brackets, and underscores fail this pattern.
		if (! HOST.matcher(host).matches()) {
			return null;
		}

		int port = uri.getPort();
		String authority = uri.getRawAuthority();
		if (authority == null) {
			return null;
		}

		// getPort() returns -1 for an absent port; when the authority has a
		// ':' after the host, the port must be in 1-65535.
		boolean declaredPort = authority.lastIndexOf(':') > 0;
		if (declaredPort && (port < 1 || port > 65535)) {
			return null;
		}

		return "http://" + host + (port == -1 ? "" : ":" + port);
	}

	/** Whether {@code url} is plain http on {@code origin}'s host and port; userinfo is refused. */
	public static boolean sameOrigin(String origin, String url) {
		if (origin == null || url == null) {
			return false;
		}

		try {
			URI trusted = new URI(origin);
			URI candidate = new URI(url.trim());
			// Only the candidate's scheme is checked; origin is expected to come from normalize.
			if (! "http".equalsIgnoreCase(candidate.getScheme())) {
				return false;
			}
			if (candidate.getRawUserInfo() != null || candidate.getHost() == null) {
				return false;
			}

			return candidate.getHost().equalsIgnoreCase(trusted.getHost()) && portOf(candidate) == portOf(trusted);
		} catch (Exception nope) {
			return false;
		}
	}

	private static int portOf(URI uri) {
		return uri.getPort() == -1 ? 80 : uri.getPort();
	}
}
