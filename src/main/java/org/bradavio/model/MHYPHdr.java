/*
 * Maps a 112-byte "mhyp" playlist header to attributes. Three counts and the list type are read in
 * sequence; the date, a long id, two shorts and the sort order come from absolute offsets.
 * writeSpecific writes the date and id relatively after the four ints. They land at 0x18 and 0x1c
 * only when the position is 0x18 at that point, which is what the read offsets assume.
 */
package org.bradavio.model;

import java.nio.ByteBuffer;

public class MHYPHdr extends BaseHdr {

	/**
	 * Values for list_type at 0x14: 1 marks the master list and 0 a normal one.
	 */
	public final static int TYPE_MAIN_PLAY_LIST = 1;
	public final static int TYPE_VISIBLE_PLAY_LIST = 0;
	/**
	 * Values for the sort attribute at 0x2c; the numbering skips 2 and 19.
	 */
	public final static int SORT_ORIGINAL = 1;
	public final static int SORT_NAME = 3;
	public final static int SORT_ALBUM = 4;
	public final static int SORT_ARTIST = 5;
	public final static int SORT_BITRATE = 6;
	public final static int SORT_GENRE = 7;
	public final static int SORT_KIND = 8;
	public final static int SORT_DATE_MODIFIED = 9;
	public final static int SORT_TRACK = 10;
	public final static int SORT_SIZE = 11;
	public final static int SORT_TIME = 12;
	public final static int SORT_YEAR = 13;
	public final static int SORT_SAMPLE_RATE = 14;
	public final static int SORT_COMMENT = 15;
	public final static int SORT_DATE_ADDED = 16;
	public final static int SORT_EQUALIZER = 17;
	public final static int SORT_COMPOSER = 18;
	public final static int SORT_PLAY_COUNT = 20;
	public final static int SORT_LAST_PLAYED = 21;
	public final static int SORT_DISK_NUM = 22;
	public final static int SORT_MY_RATING = 23;
	public final static int SORT_RELEASE_DATE = 24;
	public final static int SORT_BPM = 25;
	public final static int SORT_GROUPING = 26;
	public final static int SORT_CATEGORY = 27;
	public final static int SORT_DESCRIPTION = 28;
	public final static int SORT_SHOW = 29;
	public final static int SORT_SEASON = 30;
	public final static int SORT_EPISODE_NUM = 31;
	protected final static int SIGNATURE = asInt("mhyp");

	@Override
	public int getSignature() {
		return SIGNATURE;
	}

	@Override
	public int getWriteSize() {
		return 112;
	}
	/**
	 * The id is stored as a Long. The two shorts are widened to int with sign extension, so 0xFFFF
	 * reads as -1, and writeSpecific's cast back to short restores the same bytes.
	 */
	@Override
	public void readSpecific(ByteBuffer buffer) {
		// 0x08 | 4 | Total Length
		set(AttributeName.total_size, buffer.getInt());
		// 0x0c | 4 | Number of child mhods
		set(AttributeName.num_attrs, buffer.getInt());
		// 0x10 | 4 | Number of songs (mhip's) in this playlist
		set(AttributeName.num_entries, buffer.getInt());
		// 0x14 | 4 | Playlist Type: 0x01 for master playlist
		// 0x00 for normal playlist
		set(AttributeName.list_type, buffer.getInt());
		// 0x18 | 4 | Last Modification Date
		set(AttributeName.date_last, asDate(buffer.getInt(0x18)));
		// 0x1c | 8 | Playlist ID
		set(AttributeName.id, buffer.getLong(0x1c));
		// 0x28 | 2 | Number of String MHODs
		set(AttributeName.num_strings, (int) buffer.getShort(0x28));
		// 0x2a | 2 | Podcast grouping flag
		set(AttributeName.podcast_grouping_flag, (int) buffer.getShort(0x2a));
		// 0x2c | 4 | Sort Order
		set(AttributeName.sort, buffer.getInt(0x2c));
	}

	@Override
	public void writeSpecific(ByteBuffer buffer) {
		buffer.putInt(getInt(AttributeName.total_size));
		buffer.putInt(getInt(AttributeName.num_attrs));
		buffer.putInt(getInt(AttributeName.num_entries));
		buffer.putInt(getInt(AttributeName.list_type));
		buffer.putInt(fromDate(getInt(AttributeName.date_last)));
		// The cast to Long matches the Long that readSpecific stores from getLong.
		buffer.putLong((Long) get(AttributeName.id));
		buffer.putShort(0x28, (short) getInt(AttributeName.num_strings));
		buffer.putShort(0x2a, (short) getInt(AttributeName.podcast_grouping_flag));
		buffer.putInt(0x2c, getInt(AttributeName.sort));
	}

}
