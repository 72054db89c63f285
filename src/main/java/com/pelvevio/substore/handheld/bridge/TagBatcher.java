package com.pelvevio.substore.handheld.bridge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Bridge-side tag de-duplication: each tag is forwarded once per run,
 * and each batch carries at most 200 EPCs.
 *
 * Not thread-safe.
 */
public final class TagBatcher {

	public static final int MAX_BATCH = 200;

	/** Bound on the set: an inventory left running cannot grow it forever. */
	static final int MAX_SEEN = 50_000;

	private static final Pattern EPC = Pattern.compile("^[0-9A-F]{8,64}$");

	private final Set<String> seen = new HashSet<>();
	private final LinkedHashSet<String> pending = new LinkedHashSet<>();

	/** A fresh run starts from zero. */
	public void newRun() {
		// pending is kept, so EPCs queued before the new run are still sent.
		seen.clear();
	}

	/** Offer an EPC; uppercased, validated, and queued only if not already seen this run. */
	public boolean offer(String raw) {
		if (raw == null) {
			return false;
		}

		String epc = raw.trim().toUpperCase(Locale.ROOT);
		// Matched after uppercasing, so lowercase hex is accepted; 8 to 64 hex digits.
		if (! EPC.matcher(epc).matches() || seen.contains(epc)) {
			return false;
		}

		// Past MAX_SEEN, new EPCs are still queued but not remembered, so they can be forwarded
		// again.
		if (seen.size() < MAX_SEEN) {
			seen.add(epc);
		}

		pending.add(epc);
		return true;
	}

	/** The next event's worth (≤200), or null when nothing is pending. */
	public List<String> next() {
		if (pending.isEmpty()) {
			return null;
		}

		List<String> batch = new ArrayList<>(Math.min(pending.size(), MAX_BATCH));
		for (String epc : pending) {
			if (batch.size() == MAX_BATCH) {
				break;
			}

			batch.add(epc);
		}

		// The LinkedHashSet keeps insertion order, so batches go out in first-seen order: 450
		// pending become 200, 200, 50.
		pending.removeAll(batch);
		return batch;
	}
}
