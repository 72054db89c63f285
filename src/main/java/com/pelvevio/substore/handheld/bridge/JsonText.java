package com.pelvevio.substore.handheld.bridge;

/**
 * JSON string literals for the bridge's events. The result is also spliced into JavaScript, so
 * the two line separators that JavaScript reads as line ends are escaped too.
 */
final class JsonText {

	private JsonText() {}

	/** {@code text} as a quoted JSON string; null becomes the literal null. */
	static String quote(String text) {
		if (text == null) {
			return "null";
		}

		StringBuilder json = new StringBuilder(text.length() + 2).append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '"': json.append("\\\""); break;
				case '\\': json.append("\\\\"); break;
				case '\n': json.append("\\n"); break;
				case '\r': json.append("\\r"); break;
				case '\t': json.append("\\t"); break;
				default:
					if (c < 0x20 || c == '\u2028' || c == '\u2029') {
						json.append(String.format("\\u%04x", (int) c));
					} else {
						json.append(c);
					}
			}
		}

		return json.append('"').toString();
	}
}
