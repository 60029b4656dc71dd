package org.bradavio.model;

import java.nio.ByteBuffer;

/**
 * Smart playlist settings, the payload of a mhod of type 50; offsets count from the payload.
 */
public class SmartListHdr {

	/**
	 * Indexed by limit type; entry 0 covers type 0 and anything outside 1 to 5.
	 */
	private static final String[] LIMIT_UNITS = { "?", "minutes", "MB", "songs", "hours", "GB" };

	private final boolean liveUpdate;
	private final boolean checkRules;
	private final boolean checkLimits;
	private final int limitType;
	private final int limitSort;
	private final int limitValue;
	private final boolean checkedOnly;
	private final boolean reverseSort;

	/**
	 * A flag is set only when its byte is exactly 1. Bytes are signed, so a limit type of 0x80 or
	 * more reads negative and prints as "?".
	 */
	public SmartListHdr(ByteBuffer buffer) {
		// 0 | 1 | Live update
		liveUpdate = buffer.get(0) == 1;
		// 1 | 1 | Check rules
		checkRules = buffer.get(1) == 1;
		// 2 | 1 | Check limits
		checkLimits = buffer.get(2) == 1;
		// 3 | 1 | Limit type: 1 minutes, 2 MB, 3 songs, 4 hours, 5 GB
		limitType = buffer.get(3);
		// 4 | 1 | Limit sort
		limitSort = buffer.get(4);
		// 8 | 4 | Limit value
		limitValue = buffer.getInt(8);
		// 12 | 1 | Match only checked tracks
		checkedOnly = buffer.get(12) == 1;
		// 13 | 1 | Reverse the limit sort
		reverseSort = buffer.get(13) == 1;
	}

	@Override
	public String toString() {
		return String.format("live update %b, check rules %b, limit %s %d %s sorted by %d%s, checked only %b",
				liveUpdate, checkRules, checkLimits ? "on" : "off", limitValue,
				limitType > 0 && limitType < LIMIT_UNITS.length ? LIMIT_UNITS[limitType] : LIMIT_UNITS[0],
				limitSort, reverseSort ? " reversed" : "", checkedOnly);
	}
}
