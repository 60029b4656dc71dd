package org.bradavio.model;

import java.nio.ByteBuffer;

/**
 * Section header: total size, then list_type, which holds one of the TYPE_ constants below.
 */
public class MHSDHdr extends BaseHdr {

	public final static int SIGNATURE = asInt("mhsd");
	public final static int TYPE_FILE_LIST = 1;
	public final static int TYPE_PLAY_LIST = 2;
	public final static int TYPE_SONG_LIST = 3;
	public final static int TYPE_ALBUM_LIST = 4;
	/**
	 * Not final, so assigning it changes the size getWriteSize reports for every section header.
	 */
	public static int SIZE = 96;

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
		// 0x08 | 4 | Total Length: Length of this entry plus its children
		set(AttributeName.total_size, buffer.getInt());
		// 0x0c | 4 | Type: the type of data contained in the child item list
		set(AttributeName.list_type, buffer.getInt());
	}

	@Override
	public void writeSpecific(ByteBuffer buffer) {
		buffer.putInt(getInt(AttributeName.total_size));
		buffer.putInt(getInt(AttributeName.list_type));
	}

	@Override
	public String toString() {
		return String.format("%s total: %d type %d", super.toString(),getInt(AttributeName.total_size),getInt(AttributeName.list_type));
	}
}
