package com.pelvevio.substore.handheld.config;

import java.util.concurrent.Callable;

/**
 * What the scan hardware actually answers on this device, decided by probes.
 * A probe that throws is answered "no", never with an exception out of startup.
 */
public final class Capabilities {

	/** The UHF reader's serial device node. */
	public static final String UHF_DEVICE_NODE = "/dev/ttysWK0";

	/** A check run against a found service; may throw, which counts as "no". */
	public interface ServiceCheck {
		boolean answers(Object service) throws Exception;
	}

	private Capabilities() {}

	/** true only if the probe ran and said so. */
	public static boolean probe(Callable<Boolean> check) {
		// Throwable is caught, not just Exception, so an Error such as a failed native library
		// load also answers "no".
		try {
			// A null result and false both count as "no".
			return Boolean.TRUE.equals(check.call());
		} catch (Throwable t) {
			return false;
		}
	}

	/** RFID needs the device node AND the SDK to load; order short-circuits. */
	public static boolean rfid(boolean deviceNodePresent, Callable<Boolean> sdkLoads) {
		// The SDK probe runs only when the node exists.
		return deviceNodePresent && probe(sdkLoads);
	}

	/** A service is there only if the platform returns it AND its check answers. */
	public static boolean qr(Callable<Object> getService, ServiceCheck check) {
		return probe(() -> {
			Object service = getService.call();
			// A null service skips the check entirely.
			return service != null && check.answers(service);
		});
	}
}
