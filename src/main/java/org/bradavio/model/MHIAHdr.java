/*
 * Maps an 88-byte "mhia" header to two attributes, total_size and num_attrs. Both are read and
 * written as consecutive ints in the same order, so a read followed by a write gives back the same
 * values.
 */
package org.bradavio.model;

import java.nio.ByteBuffer;

public class MHIAHdr extends BaseHdr {

	public final static int SIGNATURE = asInt("mhia");
	public final static int SIZE = 88;

	@Override
	public int getSignature() {
		return SIGNATURE;
	}

	@Override
	public int getWriteSize() {
		return SIZE;
	}

	@Override
	public void readSpecific(ByteBuffer buf) {
		set(AttributeName.total_size, buf.getInt());
		set(AttributeName.num_attrs, buf.getInt());
	}

	@Override
	public void writeSpecific(ByteBuffer buf) {
		buf.putInt(getInt(AttributeName.total_size));
		buf.putInt(getInt(AttributeName.num_attrs));
	}
}
