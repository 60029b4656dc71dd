/*
 * Maps a 76-byte "mhip" header to attributes. Four ints are read in sequence, which moves the
 * buffer position forward. The id, creation date and group_ref come from absolute offsets 0x18,
 * 0x1c and 0x20, which leave the position alone. writeSpecific uses the same order and offsets.
 */
package org.bradavio.model;

import java.nio.ByteBuffer;

public class MHIPHdr extends BaseHdr {

	protected final static int SIGNATURE = asInt("mhip");
	protected final static int SIZE = 76;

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
		set(AttributeName.total_size, buffer.getInt());
		set(AttributeName.num_attrs, buffer.getInt());
		set(AttributeName.podcast_grouping_flag, (buffer.getInt() == 0x100));
		set(AttributeName.group_id, buffer.getInt());
		set(AttributeName.id, buffer.getInt(0x18));
		set(AttributeName.date_create, asDate(buffer.getInt(0x1c)));
		set(AttributeName.group_ref, buffer.getInt(0x20));
	}

	@Override
	public void writeSpecific(ByteBuffer bba) {
		bba.putInt(getInt(AttributeName.total_size));
		bba.putInt(getInt(AttributeName.num_attrs));
		// The read side sets the flag true only when the int is exactly 0x100. Since false writes
		// back as 0, any other value in that int is not kept.
		if ((Boolean) get(AttributeName.podcast_grouping_flag)) {
			bba.putInt(0x100);
		} else {
			bba.putInt(0);
		}
		bba.putInt(getInt(AttributeName.group_id));
		bba.putInt(0x18, getInt(AttributeName.id));
		bba.putInt(0x1c, fromDate(get(AttributeName.date_create)));
		bba.putInt(0x20, getInt(AttributeName.group_ref));
	}

}
