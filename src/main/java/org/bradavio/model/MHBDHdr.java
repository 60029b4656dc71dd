package org.bradavio.model;

import java.nio.ByteBuffer;

/**
 * Database header tagged "mhbd", at the start of the file; the sections (mhsd) follow it.
 */
public class MHBDHdr extends BaseHdr {

	public final static int SIGNATURE = asInt("mhbd");
	public final static int SIZE = 104;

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
		// 0x08 | 4 | Total Length: the length of the file
		set(AttributeName.total_size, buffer.getInt());
		// 0x14 | 4 | Number of sections (mhsd)
		set(AttributeName.num_entries, buffer.getInt(0x14));
	}

	@Override
	public void writeSpecific(ByteBuffer buffer) {
		// Relative puts go on at 0x08, right after the tag and length that write() put.
		buffer.putInt(getInt(AttributeName.total_size));
		// 0x0c | 4 | Always 1
		buffer.putInt(1);
		// Absolute put; 0x10 to 0x13 and everything past 0x18 go out as zeros.
		buffer.putInt(0x14, getInt(AttributeName.num_entries));
	}
}
