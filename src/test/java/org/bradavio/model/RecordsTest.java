/*
 * Tests the header records one at a time against bytes built by hand. Written headers are read
 * back into fresh instances to compare attribute maps, list-type mhods are read and written back
 * to compare bytes, and bad string records, an unknown mhod type, a wrong tag and an unknown
 * attribute name are each checked for how they fail. Smart playlist payloads are parsed and their
 * printed form compared. The static builders mhod, smartSettings and smartRules are shared with
 * MusicDBTest.
 */
package org.bradavio.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordsTest {

	@TempDir
	Path dir;

	/**
	 * Each call makes a new temp file holding content, open for reading and writing at position 0.
	 */
	private FileChannel open(byte[] content) throws IOException {
		Path file = Files.createTempFile(dir, "db", null);
		Files.write(file, content);
		return FileChannel.open(file, StandardOpenOption.READ, StandardOpenOption.WRITE);
	}

	/** A mhod of the given type and total size, with the payload after its 0x18-byte header. */
	static ByteBuffer mhod(int type, int total, byte[] payload) {
		// Tag, header length 0x18, total and type fill the header and the rest stays zero; total
		// is passed apart from the payload so a test can make the two disagree, and the flip
		// leaves the buffer ready to write from 0.
		ByteBuffer buf = ByteBuffer.allocate(0x18 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(BaseHdr.asInt("mhod")).putInt(0x18).putInt(total).putInt(type);
		return buf.position(0x18).put(payload).flip();
	}

	private MHODHdr readMhod(int type, int total, byte[] payload) throws IOException {
		MHODHdr hdr = new MHODHdr();
		hdr.read(open(mhod(type, total, payload).array()));
		return hdr;
	}

	/** Smart settings: live update, check rules and limits, 25 songs sorted by 2 reversed. */
	static byte[] smartSettings() {
		// Bytes 0 to 4 hold live update 1, check rules 1, check limits 1, limit type 3 (songs) and
		// sort 2; 25 is the limit value at 8 and byte 13 sets reverse.
		byte[] payload = new byte[0x60];
		ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).put(0, new byte[] { 1, 1, 1, 3, 2 })
				.putInt(8, 25).put(13, (byte) 1);
		return payload;
	}

	/** Smart rules, any may match: artist contains "Abba", rating from 60 to 100. */
	static byte[] smartRules() {
		byte[] text = "Abba".getBytes(StandardCharsets.UTF_16BE);
		// The buffer stays big-endian, as Rules reads it. Rule 1 starts at 136 with field 4 and an
		// action with the 0x01000000 string bit, length 8 at 188 and the UTF-16BE text at 192, so
		// rule 2 starts at 200. Rule 2's action lacks that bit; its length 0x44 sits at 252, from
		// 60 at 256 (pos+56) and to 100 at 280 (pos+80). The sum 136+56+8+56+0x44 gives 324 bytes.
		ByteBuffer buf = ByteBuffer.allocate(136 + 56 + text.length + 56 + 0x44);
		buf.put("SLst".getBytes(StandardCharsets.US_ASCII)).putInt(8, 2).putInt(12, 1);
		buf.position(136).putInt(0x04).putInt(0x01000002).position(136 + 52).putInt(text.length).put(text);
		int number = buf.position();
		buf.putInt(0x19).putInt(0x00000010).position(number + 52).putInt(0x44).putLong(60)
				.position(number + 56 + 24).putLong(100);
		return buf.array();
	}

	@Test
	void recordsWrittenReadBackToTheSameAttributes() throws Exception {
		MHODHdr title = new MHODHdr();
		title.set(AttributeName.data_type, MHODHdr.TITLE_TYPE);
		title.set(AttributeName.data, "Song");
		MHSDHdr section = new MHSDHdr();
		section.set(AttributeName.total_size, 500);
		section.set(AttributeName.list_type, MHSDHdr.TYPE_PLAY_LIST);
		MHLTHdr list = new MHLTHdr();
		list.set(AttributeName.num_entries, 3);
		MHYPHdr playlist = new MHYPHdr();
		playlist.set(AttributeName.total_size, 300);
		playlist.set(AttributeName.num_attrs, 2);
		playlist.set(AttributeName.num_entries, 1);
		playlist.set(AttributeName.list_type, MHYPHdr.TYPE_MAIN_PLAY_LIST);
		playlist.set(AttributeName.date_last, new Date(1_600_000_000_000L));
		playlist.set(AttributeName.id, 0x1234567890L);
		playlist.set(AttributeName.num_strings, 1);
		playlist.set(AttributeName.podcast_grouping_flag, 0);
		playlist.set(AttributeName.sort, MHYPHdr.SORT_ARTIST);
		MHIPHdr item = new MHIPHdr();
		item.set(AttributeName.total_size, 76);
		item.set(AttributeName.num_attrs, 0);
		item.set(AttributeName.podcast_grouping_flag, true);
		item.set(AttributeName.group_id, 7);
		item.set(AttributeName.id, 42);
		// 0xd0000000 has its top bit set, so as an int it is negative; asDate reads it as unsigned
		// seconds, and the read must give the same Date.
		item.set(AttributeName.date_create, BaseHdr.asDate(0xd0000000));
		item.set(AttributeName.group_ref, 8);
		MHITHdr track = new MHITHdr();
		Object[] trackValues = { AttributeName.total_size, 300, AttributeName.num_attrs, 2,
				AttributeName.id, 42, AttributeName.visible, true, AttributeName.vbr, true,
				AttributeName.date_create, new Date(1_500_000_000_000L), AttributeName.duration, 215000,
				AttributeName.year, 1976, AttributeName.track, 4, AttributeName.bitrate, 192,
				AttributeName.encoding, 44100, AttributeName.volume, -20,
				AttributeName.start, 10, AttributeName.end, 200000 };
		for (int x = 0; x < trackValues.length; x += 2)
			track.set((AttributeName) trackValues[x], trackValues[x + 1]);
		BaseHdr[] written = { title, section, list, playlist, item, track };

		FileChannel channel = open(new byte[0]);
		for (BaseHdr hdr : written)
			hdr.write(channel);
		// write sets total_size: 48 is the 0x18 header, a 0x10 string header and 8 bytes for the
		// four characters of Song.
		assertEquals(48, title.getInt(AttributeName.total_size));
		// bpm and artwork count are read but not written: put them into the file by hand
		channel.write(ByteBuffer.wrap(new byte[] { 120, 0, 1, 0 }), channel.size() - MHITHdr.SIZE + 0x7a);
		track.set(AttributeName.bpm, 120);
		track.set(AttributeName.num_artwork, 1);
		channel.position(0);
		for (BaseHdr hdr : written) {
			BaseHdr read = hdr.getClass().getDeclaredConstructor().newInstance();
			read.read(channel);
			for (Map.Entry<Integer, Object> value : hdr.attributes.entrySet())
				assertEquals(value.getValue(), read.attributes.get(value.getKey()),
						hdr.getClass().getSimpleName() + " " + AttributeName.values()[value.getKey()]);
		}
		// Each read leaves the channel just after its header, so reading all six must end exactly
		// at the end of the file.
		assertEquals(channel.size(), channel.position());
	}

	@Test
	void listRecordsWrittenBackAsRead() throws Exception {
		byte[] index = new byte[0x30 + 8];
		ByteBuffer.wrap(index).order(ByteOrder.LITTLE_ENDIAN).putInt(3).putInt(2).putInt(0x30, 1);
		byte[][] payloads = { index, smartSettings(), smartRules() };
		int[] types = { MHODHdr.LISTTYPE_ATTRIBUTE, MHODHdr.LISTTYPE_SMART_DEF, MHODHdr.LISTTYPE_SMART_ENTRY };
		for (int x = 0; x < types.length; x++) {
			byte[] record = mhod(types[x], 0x18 + payloads[x].length, payloads[x]).array();
			FileChannel channel = open(new byte[0]);
			readMhod(types[x], record.length, payloads[x]).write(channel);
			ByteBuffer written = ByteBuffer.allocate(record.length + 1);
			channel.read(written.clear(), 0);
			assertEquals(ByteBuffer.wrap(record), written.flip(), "type " + types[x]);
		}
	}

	@Test
	void stringRecordsAreChecked() throws Exception {
		// A total of 0x18+100 with only 20 payload bytes is refused before reading, naming both
		// numbers.
		IOException past = assertThrows(IOException.class, () -> readMhod(MHODHdr.TITLE_TYPE, 0x18 + 100, new byte[20]));
		assertTrue(past.getMessage().contains("100 for remaining size 20"), past.getMessage());
		byte[] payload = new byte[0x10 + 4];
		// A string length of 6 with only 4 text bytes after the 0x10 string header is an
		// IOException.
		ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(6);
		assertThrows(IOException.class, () -> readMhod(MHODHdr.TITLE_TYPE, 0x18 + payload.length, payload));
		byte[] list = new byte[0x40];
		// With 5 where the list payload in the test above has 2 at offset 4, reading runs past the
		// 0x40 bytes and throws BufferUnderflowException instead.
		ByteBuffer.wrap(list).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(5);
		assertThrows(BufferUnderflowException.class, () -> readMhod(MHODHdr.LISTTYPE_ATTRIBUTE, 0x18 + 0x40, list));
		MHODHdr album = new MHODHdr();
		album.set(AttributeName.data_type, MHODHdr.LISTTYPE_ALBUM_ALBUM);
		album.set(AttributeName.data, "Album");
		assertThrows(IOException.class, () -> album.write(open(new byte[0])));
		// MusicDB catches this to drop strings of such types.
		assertThrows(IllegalArgumentException.class, () -> MHODHdr.toEnum(10));
	}

	@Test
	void unknownTypeIsReportedAndPassedOver() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// System.err is swapped to catch the report and restored in finally even if the read
		// throws.
		System.setErr(new PrintStream(err, true));
		FileChannel channel = open(mhod(99, 0x18 + 2, new byte[] { (byte) 0xab, 0x01 }).array());
		try {
			new MHODHdr().read(channel);
		} finally {
			System.setErr(stderr);
		}
		// The report names the type, then BaseHdr.dump prints the two payload bytes in hex; the
		// channel still ends after the whole record.
		assertEquals(String.format("MHOD:Unsupported type 99%nab 01%n"), err.toString());
		assertEquals(channel.size(), channel.position());
	}

	@Test
	void wrongTagIsRefused() throws Exception {
		FileChannel channel = open(mhod(MHODHdr.TITLE_TYPE, 0x18, new byte[0]).array());
		IOException wrong = assertThrows(IOException.class, () -> new MHITHdr().read(channel));
		assertEquals("Found mhod where mhit was expected", wrong.getMessage());
	}

	@Test
	void unknownAttributeNameIsRefused() {
		Map<Integer, Object> values = new HashMap<Integer, Object>();
		values.put(AttributeName.name.ordinal(), "Song");
		MediaInfoHolder media = new MediaInfoHolder(values);
		// Lookup is by attribute name; a name AttributeName lacks, such as title, throws
		// IllegalArgumentException.
		assertEquals("Song", media.get("name"));
		assertThrows(IllegalArgumentException.class, () -> media.get("title"));
	}

	@Test
	void smartSettingsAndRulesAreRead() throws Exception {
		byte[] settings = smartSettings();
		assertEquals("live update true, check rules true, limit on 25 songs sorted by 2 reversed, checked only false",
				readMhod(MHODHdr.LISTTYPE_SMART_DEF, 0x18 + settings.length, settings).get(AttributeName.data).toString());
		byte[] rules = smartRules();
		// The first rule has the string bit, so its text prints quoted; the second prints its from
		// and to numbers.
		assertEquals("any of [field 0x04 action 0x01000002 \"Abba\", field 0x19 action 0x00000010 from 60 to 100]",
				readMhod(MHODHdr.LISTTYPE_SMART_ENTRY, 0x18 + rules.length, rules).get(AttributeName.data).toString());
	}
}
