package org.bradavio.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Smart playlist rules, the payload of a mhod of type 51; offsets count from the payload and its
 * ints are big-endian.
 */
public class Rules {

	public final static int ACTION_STRING = 0x01000000;

	private final boolean matchAny;
	private final List<String> rules = new ArrayList<String>();

	public Rules(ByteBuffer buffer) {
		// Only this payload is big-endian; duplicate() sets that order without touching the
		// caller's buffer, and every read is absolute.
		ByteBuffer bbs = buffer.duplicate().order(ByteOrder.BIG_ENDIAN);
		// 0 | 4 | Tag "SLst"
		// 8 | 4 | Number of rules
		int count = bbs.getInt(8);
		// 12 | 4 | 0 all rules must match, 1 any may match
		matchAny = bbs.getInt(12) == 1;
		// 136 | | The first rule
		int pos = 136;
		// A count of 0 or less reads no rules.
		for (int x = 0; x < count; x++) {
			// 0 | 4 | Field
			int field = bbs.getInt(pos);
			// 4 | 4 | Action
			int action = bbs.getInt(pos + 4);
			// 52 | 4 | Length of the data
			int length = bbs.getInt(pos + 52);
			// 56 | length | Text, or from value, date, units, to value, date, units
			String rule;
			if ((action & ACTION_STRING) != 0) {
				byte[] text = new byte[length];
				bbs.get(pos + 56, text);
				rule = "\"" + new String(text, StandardCharsets.UTF_16BE) + "\"";
			} else
				rule = "from " + bbs.getLong(pos + 56) + " to " + bbs.getLong(pos + 80);
			rules.add(String.format("field 0x%02x action 0x%08x %s", field, action, rule));
			// Length is in bytes, so "Abba" in UTF-16 takes 8 and the next rule starts 64 bytes
			// on.
			pos += 56 + length;
		}
	}

	@Override
	public String toString() {
		return (matchAny ? "any of " : "all of ") + rules;
	}
}
