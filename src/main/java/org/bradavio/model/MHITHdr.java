package org.bradavio.model;

import java.nio.ByteBuffer;
import java.util.Date;

public class MHITHdr extends BaseHdr {

	/**
	 * Kind values combine by bitwise OR. SHOW_VIDEOPODCAST 0x06 = SHOW_VIDEO 0x02 | SHOW_PODCAST
	 * 0x04, and SHOW_TVSHOWMUSIC 0x60 = 0x20 | 0x40. SHOW_AUDIOVIDEO is the empty set, 0.
	 */
	public final static int SHOW_AUDIOVIDEO = 0x00;
	public final static int SHOW_AUDIO = 0x01;
	public final static int SHOW_VIDEO = 0x02;
	public final static int SHOW_PODCAST = 0x04;
	public final static int SHOW_VIDEOPODCAST = 0x06;
	public final static int SHOW_AUDIOBOOK = 0x08;
	public final static int SHOW_MUSICVIDEO = 0x20;
	public final static int SHOW_TVSHOW = 0x40;
	public final static int SHOW_TVSHOWMUSIC = 0x60;

	public final static int SIGNATURE = asInt("mhit");
	public final static int SIZE = 244;

	@Override
	public int getSignature() {
		return SIGNATURE;
	}

	@Override
	public int getWriteSize() {
		return SIZE;
	}

	/**
	 * Only the first three fields are relative reads; everything after them uses absolute offsets,
	 * so those lines can be reordered freely. The last byte read is at 0x102, so the buffer needs
	 * at least 259 bytes. Single bytes are signed, so a stored rating of 0xff comes back as -1.
	 * vbr and compilation accept any nonzero byte, while the later flags accept only exactly 1.
	 */
	@Override
	public void readSpecific(ByteBuffer bbs) {
		// 0x08 | 4 | Total Length: Length of this entry plus its children
		set(AttributeName.total_size, bbs.getInt());
		// 0x0c | 4 | Child Count
		set(AttributeName.num_attrs, bbs.getInt());
		// 0x10 | 4 | ID: Unique ID for this track
		set(AttributeName.id, bbs.getInt());
		// 0x14 | 4 | Visible: 1=show track
		set(AttributeName.visible, (bbs.getInt(0x14) == 1));
		// 0x18 | 4 | File type
		set(AttributeName.file_type, bbs.getInt(0x18));
		// 0x1c | 1 | VBR flag
		set(AttributeName.vbr, (bbs.get(0x1c) != 0));

		// 0x1e | 1 | Is Compilation
		set(AttributeName.compilation, (bbs.get(0x1e) != 0));
		// 0x1f | 1 | Rating
		set(AttributeName.rating, (int) bbs.get(0x1f));

		// 0x20 | 4 | Modification date
		set(AttributeName.date_modify, asDate(bbs.getInt(0x20)));
		// 0x24 | 4 | File Size (bytes)
		set(AttributeName.file_size, bbs.getInt(0x24));
		// 0x28 | 4 | Time (milliseconds)
		set(AttributeName.duration, bbs.getInt(0x28));
		// 0x2C | 4 | Track Number
		set(AttributeName.track, bbs.getInt(0x2c));
		// 0x30 | 4 | Total # of Tracks
		set(AttributeName.tracks, bbs.getInt(0x30));
		// 0x34 | 4 | Year
		set(AttributeName.year, bbs.getInt(0x34));
		// 0x38 | 4 | Bitrate
		set(AttributeName.bitrate, bbs.getInt(0x38));
		// 0x3c | 4 | Encoding
		set(AttributeName.encoding, bbs.getInt(0x3c));
		// 0x40 | 4 | Volume
		set(AttributeName.volume, bbs.getInt(0x40));
		// 0x44 | 4 | Start Time
		set(AttributeName.start, bbs.getInt(0x44));
		// 0x48 | 4 | Stop Time
		set(AttributeName.end, bbs.getInt(0x48));
		// 0x4c | 4 | Sound Check
		set(AttributeName.sound_check, bbs.getInt(0x4c));
		// 0x50 | 4 | Play Count
		set(AttributeName.num_played, bbs.getInt(0x50));
		// 0x5c | 4 | Disc number
		set(AttributeName.disk, bbs.getInt(0x5c));
		// 0x60 | 4 | Total Discs
		set(AttributeName.num_disks, bbs.getInt(0x60));
		// 0x64 | 4 | User ID
		set(AttributeName.user_id, bbs.getInt(0x64));
		// 0x68 | 4 | Date added
		set(AttributeName.date_create, asDate(bbs.getInt(0x68)));
		// 0x58 | 4 | Last played date
		set(AttributeName.date_last, asDate(bbs.getInt(0x58)));
		// 0x6c | 4 | Bookmark
		set(AttributeName.bookmark_time, bbs.getInt(0x6c));
		// 0x70 | 8 | DBID
		set(AttributeName.longid, bbs.getLong(0x70));
		// 0x78 | 1 | checked
		set(AttributeName.checked, (bbs.get(0x78) != 0));
		// 0x79 | 1 | Application Rating
		set(AttributeName.prev_rating, (int) bbs.get(0x79));
		// 0x7a | 2 | BPM
		set(AttributeName.bpm, (int) bbs.getShort(0x7a));
		// 0x7c | 2 | Artwork count
		set(AttributeName.num_artwork, (int) bbs.getShort(0x7c));

		// 0x80 | 4 | Artwork size
		set(AttributeName.artwork_size, bbs.getInt(0x80));
		// 0x8c | 4 | Date released
		set(AttributeName.date_released, asDate(bbs.getInt(0x8c)));

		// 0x9c | 4 | Number of times skipped
		set(AttributeName.num_skip, bbs.getInt(0x9c));
		// 0xa0 | 4 | Date skipped
		set(AttributeName.date_skipped, asDate(bbs.getInt(0xa0)));
		// 0xa5 | 1 | skip when shuffling
		set(AttributeName.skip_shuffling, (bbs.get(0xa5) == 1));
		// 0xa6 | 1 | remember playing position
		set(AttributeName.remember_pos, (bbs.get(0xa6) == 1));
		// 0xa7 | 1 | Flag for Podcasts
		set(AttributeName.podcast_show_flag, (int) bbs.get(0xa7));
		// 0xb0 | 1 | have lyrics flag
		set(AttributeName.has_lyrics, (bbs.get(0xb0) == 1));
		// 0xb1 | 1 | movie flag
		set(AttributeName.movie, (bbs.get(0xb1) == 1));
		// 0xb2 | 1 | mark as played
		set(AttributeName.played_mark, (int) bbs.get(0xb2));
		// 0xb8 | 4 | pre_gap
		set(AttributeName.pre_gap, bbs.getInt(0xb8));
		// 0xbc | 8 | num_samples
		set(AttributeName.num_samples, bbs.getLong(0xbc));
		// 0xc8 | 4 | post_gap
		set(AttributeName.post_gap, bbs.getInt(0xc8));
		// 0xd0 | 4 | display_type
		set(AttributeName.display_type, bbs.getInt(0xd0));
		// 0xd4 | 4 | season
		set(AttributeName.season, bbs.getInt(0xd4));
		// 0xd8 | 4 | episode
		set(AttributeName.episode, bbs.getInt(0xd8));
		// gapless playback info
		set(AttributeName.gapless_data, bbs.getInt(0xf8));
		set(AttributeName.gapless_track, bbs.get(0x100) == 1);
		set(AttributeName.gapless_album, bbs.get(0x102) == 1);
	}

	/**
	 * The first four puts are relative and continue from the current position; the rest are
	 * absolute and do not move it.
	 */
	@Override
	public void writeSpecific(ByteBuffer bbs) {
		bbs.putInt(getInt(AttributeName.total_size));
		bbs.putInt(getInt(AttributeName.num_attrs));
		bbs.putInt(getInt(AttributeName.id));
		// visible must be present, because unboxing a missing Boolean throws.
		bbs.putInt(((Boolean) get(AttributeName.visible)) ? 1 : 0);
		// The absolute puts from here on can run in any order, which is why track at 0x2c may
		// follow year at 0x34.
		bbs.putInt(0x1c, getInt(AttributeName.vbr));
		if (getInt(AttributeName.date_create) > 0)
			bbs.putInt(0x68, (int) (((Date) get(AttributeName.date_create)).getTime() / 1000 - dateDelta));
		bbs.putInt(0x28, getInt(AttributeName.duration));
		bbs.putInt(0x34, getInt(AttributeName.year));

		bbs.putInt(0x2c, getInt(AttributeName.track));
		bbs.putInt(0x38, getInt(AttributeName.bitrate));

		bbs.putInt(0x3c, getInt(AttributeName.encoding));
		bbs.putInt(0x40, getInt(AttributeName.volume));
		bbs.putInt(0x44, getInt(AttributeName.start));
		bbs.putInt(0x48, getInt(AttributeName.end));
	}

}
