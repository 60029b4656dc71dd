/*
 * Maps a 92-byte "mhlt" header to one attribute, num_entries, stored as a single int. MHLPHdr and
 * MHLAHdr reuse this layout under other signatures.
 */
package org.bradavio.model;

import java.nio.ByteBuffer;

public class MHLTHdr extends BaseHdr {

	public final static int SIGNATURE = asInt("mhlt");
	public static int SIZE = 92;

	@Override
	public int getSignature() {
		return SIGNATURE;
	}

	@Override
	public int getWriteSize() {
		return SIZE;
	}

	@Override
	public void readSpecific(ByteBuffer buffer) {
		// 0x08 | 4 | Number of entries in the list
		set(AttributeName.num_entries, buffer.getInt());
	}

	@Override
	public void writeSpecific(ByteBuffer buffer) {
		buffer.putInt(getInt(AttributeName.num_entries));
	}
}
