package com.pelvevio.substore.handheld.bridge;

/**
 * A scanned barcode, reduced to the JSON the web client receives.
 * Raw barcode text is never concatenated into JSON unencoded: a code
 * with a quote and a comma in it would otherwise become a second field.
 *
 * Everything here is pure so the rules are tested without a device.
 */
public final class QrPayload {

	public static final int MAX = 200;

	private QrPayload() {}

	/**
	 * The code worth emitting, or null. Apart from trimming, content is
	 * returned unchanged: a barcode is an identifier, not user text.
	 */
	public static String accept(String raw) {
		if (raw == null) {
			return null;
		}

		String code = raw.trim();
		// Length is measured after trimming: 200 characters pass, 201 are refused. Whitespace-only
		// input is refused.
		if (code.isEmpty() || code.length() > MAX) {
			return null;
		}

		return code;
	}

	/**
	 * The qr event detail for a raw code, or null. The code is JSON-quoted
	 * by BridgeEvents — exactly one layer — so it arrives at the page as a
	 * string.
	 */
	public static String event(String raw) {
		String code = accept(raw);
		// null passes through, so the caller emits no event for a rejected code.
		return code == null ? null : BridgeEvents.qr(code);
	}
}
