/*
 * Reads and writes an "mhod" object: a 24-byte header with total_size and data_type, then a
 * payload whose layout depends on that type. read checks the payload length and loads it into the
 * little-endian payload buffer. It then decodes it as a UTF-16 string, an int list, a smart-list
 * definition or rules. write recomputes total_size for string types, writes the header, then
 * writes either newly encoded string bytes or the stored payload as it was read. toEnum turns
 * string type codes into attribute names.
 */
package org.bradavio.model;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;

public class MHODHdr extends BaseHdr {

	public final static int SIGNATURE = asInt("mhod");
	/**
	 * Header length returned by getWriteSize. A string object's total_size is this plus 16 payload
	 * header bytes plus two bytes per character.
	 */
	public final static int SIZE = 24;

	/**
	 * Every code from 1 to 31 is handled as a string, including 10, 11, 25 and 26, which have no
	 * constant here.
	 */
	public final static int TITLE_TYPE = 1;
	public final static int FILENAME_TYPE = 2;
	public final static int ALBUM_TYPE = 3;
	public final static int ARTIST_TYPE = 4;
	public final static int GENRE_TYPE = 5;
	public final static int FILETYPE_TYPE = 6;
	public final static int EQ_SETTING_TYPE = 7;
	public final static int COMMENT_TYPE = 8;
	public final static int CATEGORY_TYPE = 9;
	public final static int COMPOSER_TYPE = 12;
	public final static int GROUPING_TYPE = 13;
	public final static int DESCRIPTION_TYPE = 14;
	public final static int ENCLOSURE_URL_TYPE = 15;
	public final static int PODCAST_RSS_TYPE = 16;
	public final static int CHAPTER_DATA_TYPE = 17;
	public final static int SUBTITLE_TYPE = 18;
	public final static int SHOW_TYPE = 19;
	public final static int TV_NETWORK_TYPE = 20;
	public final static int EPISODE_TYPE = 21;
	public final static int ALBUM_ARTIST_TYPE = 22;
	public final static int SORT_ARTIST_TYPE = 23;
	public final static int KEYWORDS_TYPE = 24;
	public final static int SORT_NAME_TYPE = 27;
	public final static int SORT_ALBUM_TYPE = 28;
	public final static int SORT_ALBUM_ARTIST_TYPE = 29;
	public final static int SORT_COMPOSER_TYPE = 30;
	public final static int SORT_SHOW_TYPE = 31;

	/**
	 * Payload types outside 1 to 31, which read and write dispatch on.
	 */
	public final static int LISTTYPE_PLAY = 100;
	public final static int LISTTYPE_ATTRIBUTE = 52;
	public final static int LISTTYPE_SMART_DEF = 50;
	public final static int LISTTYPE_SMART_ENTRY = 51;
	public final static int LISTTYPE_ALBUM_ALBUM = 200;
	public final static int LISTTYPE_ARTIST_ALBUM = 201;
	public final static int LISTTYPE_PODCAST_URL_ALBUM = 203;

	/** The payload as read; write puts it back for the types that are not strings. */
	private ByteBuffer payload;

	@Override
	public int getSignature() {
		return SIGNATURE;
	}

	@Override
	public int getWriteSize() {
		return SIZE;
	}

	/**
	 * read and position to next
	 */
	@Override
	public void read(FileChannel source) throws IOException {
		super.read(source);

		// Payload length is total_size minus the header bytes already consumed. For example, a
		// total_size of 60 with a size of 24 leaves 36 bytes, and that must not exceed what is
		// left in the channel.
		int dataSize = getInt(AttributeName.total_size) - this.size;
		if (dataSize < 0 || dataSize > source.size() - source.position())
			throw new IOException("Invalid header data " + dataSize + " for remaining size "
					+ (source.size() - source.position()));
		ByteBuffer strbuf = ByteBuffer.allocateDirect(dataSize).order(
				ByteOrder.LITTLE_ENDIAN);
		source.read(strbuf);
		strbuf.rewind();
		payload = strbuf;

		// <0x01-0x1f>
		if (1 <= getInt(AttributeName.data_type) && 31 >= getInt(AttributeName.data_type))
			readStringData(strbuf);
		else if (LISTTYPE_ATTRIBUTE == getInt(AttributeName.data_type)) {
			// Decodes the list id, count and int entries, then prints them to standard output.
			readIntArrayData(strbuf);
			System.out.printf("Attribute list %d of %d is %s%n",
					getInt(AttributeName.id),
					getInt(AttributeName.num_entries),
					Arrays.toString((int[]) get(AttributeName.data)));
		} else if (LISTTYPE_SMART_DEF == getInt(AttributeName.data_type))
			set(AttributeName.data, new SmartListHdr(strbuf));
		else if (LISTTYPE_SMART_ENTRY == getInt(AttributeName.data_type))
			set(AttributeName.data, new Rules(strbuf));
		else if ((LISTTYPE_ALBUM_ALBUM == getInt(AttributeName.data_type))
				|| (LISTTYPE_ARTIST_ALBUM == getInt(AttributeName.data_type)))
			readStringData(strbuf);
		else if (LISTTYPE_PLAY == getInt(AttributeName.data_type))
			;
		else {
			// Unknown types are reported and dumped but do not fail the read, and payload still
			// holds their bytes.
			System.err.printf("MHOD:Unsupported type %d%n", getInt(AttributeName.data_type));
			dump(strbuf);
		}
	}

	private void readIntArrayData(ByteBuffer buffer) {
		// list id and number of entries; the entries start at 0x30
		set(AttributeName.id, buffer.getInt());
		set(AttributeName.num_entries, buffer.getInt());
		buffer.position(0x30);
		int count = getInt(AttributeName.num_entries);
		// Throws BufferUnderflowException when the count is negative or needs more bytes than
		// follow 0x30. A 60-byte payload leaves 12 bytes, so it allows at most 3 entries.
		if (count < 0 || count > buffer.remaining() / 4)
			throw new BufferUnderflowException();
		int[] values = new int[count];
		for (int x=0;x<values.length;x++)
			values[x]=buffer.getInt();
		set(AttributeName.data, values);
	}

	/**
	 * Stores the encoding under num_entries and the byte length under length. It then reads chars
	 * from payload offset 0x10 up to 0x10 plus the length, in the buffer's little-endian order. A
	 * length of 10 gives end 26 and a 5-character string.
	 */
	protected void readStringData(ByteBuffer buffer) throws IOException {
		// 0x18 | 4 | Encoding: (0x01 for unicode)
		set(AttributeName.num_entries, buffer.getInt());
		// 0x1c | 4 | String Length
		set(AttributeName.length, buffer.getInt());
		int end = getInt(AttributeName.length) + 0x10;
		// An end past the payload fails here with IOException before limit is called with it.
		if (end > buffer.capacity())
			throw new IOException("Invalid header data "+end+" for actual size "+buffer.capacity());
		set(AttributeName.data, buffer.position(0x10).limit(end).asCharBuffer().toString());
	}

	@Override
	public void readSpecific(ByteBuffer bb) {
		// 0x08 | 4 | Total Length: Length of this entry plus its children
		set(AttributeName.total_size, bb.getInt());
		// 0x0c | 4 | Type
		set(AttributeName.data_type, bb.getInt());
	}

	@Override
	public void write(FileChannel destchannel)
			throws IOException {
		// For string types, total_size is recomputed from the current string: "Hello" gives 24 +
		// 16 + 10 = 50. Types 50, 51, 52 and 100 keep the total_size they were read with. Any
		// other type, including 200 and 201, throws before anything is written.
		if (1 <= getInt(AttributeName.data_type) && 31 >= getInt(AttributeName.data_type)) {
			String objdata = (String)get(AttributeName.data);
			set(AttributeName.total_size, getWriteSize() + 16
					+ ((objdata == null) ? 0 : objdata.length() * 2));
		} else if ((LISTTYPE_ATTRIBUTE != getInt(AttributeName.data_type))
				&& (LISTTYPE_SMART_DEF != getInt(AttributeName.data_type))
				&& (LISTTYPE_SMART_ENTRY != getInt(AttributeName.data_type))
				&& (LISTTYPE_PLAY != getInt(AttributeName.data_type)))
			throw new IOException("Unsupported type:" + getInt(AttributeName.data_type));
		super.write(destchannel);
		// The size comes from total_size, so that value has to be set first. New direct buffers
		// are zero-filled, so any bytes no branch writes go out as zeros.
		ByteBuffer bbs = ByteBuffer.allocateDirect(getInt(AttributeName.total_size)-getWriteSize()).order(ByteOrder.LITTLE_ENDIAN);
		if (1 <= getInt(AttributeName.data_type) && 31 >= getInt(AttributeName.data_type))
			writeStringData(bbs);
		else if (payload != null)
			bbs.put(payload.clear());
		// Rewind sets the position to 0; the limit is still the capacity, so the whole buffer is
		// written, including the bytes writeStringData skipped.
		bbs.rewind();
		destchannel.write(bbs);
	}

	/**
	 * Writes encoding 1 and the byte length, then the chars from offset 0x10, leaving bytes 8 to
	 * 15 zero. A null string writes only the encoding, and the rest of its 16-byte payload stays
	 * zero.
	 */
	private void writeStringData(ByteBuffer buffer) {
		// 0x18 | 4 | Encoding: (0x01 for unicode)
		buffer.putInt(1);
		// 0x1c | 4 | String Length
		String objdata = (String)get(AttributeName.data);
		if (objdata != null) {
			buffer.putInt(objdata.length() * 2);
			// string data starts where readStringData expects it
			buffer.position(0x10);
			buffer.asCharBuffer().put(objdata);
		}
	}

	@Override
	public void writeSpecific(ByteBuffer buf) {
		buf.putInt(getInt(AttributeName.total_size));
		buf.putInt(getInt(AttributeName.data_type));
	}

	/**
	 * Filled once by the static block below; codes 10, 11, 25 and 26 have no entry.
	 */
	private static final HashMap<Integer, AttributeName> enumConvMap = new HashMap<Integer, AttributeName>(100);
	static {
		enumConvMap.put(TITLE_TYPE, AttributeName.name);

		enumConvMap.put(FILENAME_TYPE, AttributeName.file_name);
		enumConvMap.put(ALBUM_TYPE, AttributeName.album);
		enumConvMap.put(ARTIST_TYPE, AttributeName.artist);
		enumConvMap.put(GENRE_TYPE, AttributeName.genre);
		enumConvMap.put(FILETYPE_TYPE, AttributeName.file_mediatype);
		enumConvMap.put(EQ_SETTING_TYPE, AttributeName.equalizer_settings);
		enumConvMap.put(COMMENT_TYPE, AttributeName.comment);
		enumConvMap.put(CATEGORY_TYPE, AttributeName.category);
		enumConvMap.put(COMPOSER_TYPE, AttributeName.composer);
		enumConvMap.put(GROUPING_TYPE, AttributeName.grouping);

		enumConvMap.put(DESCRIPTION_TYPE, AttributeName.description);
		enumConvMap.put(ENCLOSURE_URL_TYPE, AttributeName.enclosure_url);
		enumConvMap.put(PODCAST_RSS_TYPE, AttributeName.podcast_rss);
		enumConvMap.put(CHAPTER_DATA_TYPE, AttributeName.chapter_data);
		enumConvMap.put(SUBTITLE_TYPE, AttributeName.subtitle);
		enumConvMap.put(SHOW_TYPE, AttributeName.show);
		enumConvMap.put(TV_NETWORK_TYPE, AttributeName.tv_network);
		enumConvMap.put(EPISODE_TYPE, AttributeName.episode_name);
		enumConvMap.put(ALBUM_ARTIST_TYPE, AttributeName.album_artist);
		enumConvMap.put(SORT_ARTIST_TYPE, AttributeName.sort_artist);

		enumConvMap.put(SORT_NAME_TYPE, AttributeName.sort_name);
		enumConvMap.put(SORT_ALBUM_ARTIST_TYPE, AttributeName.sort_album_artist);
		enumConvMap.put(SORT_ALBUM_TYPE, AttributeName.sort_album);
		enumConvMap.put(SORT_COMPOSER_TYPE, AttributeName.sort_composer);
		enumConvMap.put(SORT_SHOW_TYPE, AttributeName.sort_show);
		enumConvMap.put(KEYWORDS_TYPE, AttributeName.keywords);
	}

	/**
	 * Throws IllegalArgumentException for any code without an entry, such as 10 or 100.
	 */
	public static AttributeName toEnum(int code) {
		if (enumConvMap.get(code) == null)
			throw new IllegalArgumentException("No Enum for type:" + code);
		return enumConvMap.get(code);
	}

}
