/*
 * Builds a small database file with the model's own header writers and checks what MusicDB's main
 * prints for it. The program runs in a child JVM with this JVM's class path, so its exit status,
 * standard output and standard error can all be captured. The writing helpers share the out
 * channel and nest through record, which writes a header, lets a Content lambda write what the
 * header spans, then rewrites the header with the measured total; the test must open out before
 * calling them. A second test feeds a plain text file and expects only an error line.
 */
package org.bradavio.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MusicDBTest {

	@TempDir
	Path dir;

	private FileChannel out;

	/**
	 * Like Runnable, but its body may throw IOException, so the nested writes can sit in lambdas.
	 */
	private interface Content {
		void write() throws IOException;
	}

	private record Run(int status, String out, String err) {
	}

	/**
	 * Output goes to files in the temp dir; waitFor gives the exit status, and the files are read
	 * only after the process has ended.
	 */
	private Run run(Path file) throws Exception {
		Path out = dir.resolve("out"), err = dir.resolve("err");
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), MusicDB.class.getName(), file.toString())
				.redirectOutput(out.toFile()).redirectError(err.toFile()).start();
		return new Run(process.waitFor(), Files.readString(out), Files.readString(err));
	}

	/** Writes hdr, then its content, then hdr again with total_size set to the length of both. */
	private void record(BaseHdr hdr, Content content) throws IOException {
		// total_size counts from the first byte of the header, so it includes the header: the type
		// 8 section's 116 is a 96-byte mhsd header plus 20 content bytes.
		long start = out.position();
		hdr.write(out);
		content.write();
		hdr.set(AttributeName.total_size, (int) (out.position() - start));
		// FileChannel.position returns the channel, so the header is rewritten in place at start;
		// it must come out the same length as the first time or it would overwrite content, and
		// the position then returns to the end.
		hdr.write(out.position(start));
		out.position(out.size());
	}

	private void list(BaseHdr hdr, int count) throws IOException {
		hdr.set(AttributeName.num_entries, count);
		hdr.write(out);
	}

	private void mhod(int type, String text) throws IOException {
		MHODHdr hdr = new MHODHdr();
		hdr.set(AttributeName.data_type, type);
		hdr.set(AttributeName.data, text);
		hdr.write(out);
	}

	/**
	 * strings holds pairs of type and text, so num_attrs is half its length; each pair becomes one
	 * mhod inside the measured track.
	 */
	private void track(int id, Object... strings) throws IOException {
		MHITHdr track = new MHITHdr();
		track.set(AttributeName.num_attrs, strings.length / 2);
		track.set(AttributeName.id, id);
		track.set(AttributeName.visible, true);
		record(track, () -> {
			for (int x = 0; x < strings.length; x += 2)
				mhod((Integer) strings[x], (String) strings[x + 1]);
		});
	}

	/**
	 * Album strings are built as raw mhods because MHODHdr refuses to write them, as RecordsTest
	 * checks: a 0x10-byte string header with 1 at 0 and the byte length at 4, then the UTF-16LE
	 * text.
	 */
	private void album(String name, String artist) throws IOException {
		MHIAHdr album = new MHIAHdr();
		album.set(AttributeName.num_attrs, 2);
		record(album, () -> {
			for (String text : new String[] { name, artist }) {
				byte[] chars = text.getBytes(StandardCharsets.UTF_16LE);
				byte[] payload = new byte[0x10 + chars.length];
				ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(chars.length)
						.position(0x10).put(chars);
				int type = text == name ? MHODHdr.LISTTYPE_ALBUM_ALBUM : MHODHdr.LISTTYPE_ARTIST_ALBUM;
				out.write(RecordsTest.mhod(type, 0x18 + payload.length, payload));
			}
		});
	}

	/**
	 * smart holds payloads for consecutive mhod types from LISTTYPE_SMART_DEF, so element 0 is
	 * read as settings and element 1 as rules; num_attrs counts them plus the title.
	 */
	private void playlist(long id, int listType, String name, byte[][] smart, int... tracks) throws IOException {
		MHYPHdr playlist = new MHYPHdr();
		playlist.set(AttributeName.id, id);
		playlist.set(AttributeName.list_type, listType);
		playlist.set(AttributeName.num_attrs, 1 + smart.length);
		playlist.set(AttributeName.num_entries, tracks.length);
		record(playlist, () -> {
			mhod(MHODHdr.TITLE_TYPE, name);
			for (int x = 0; x < smart.length; x++)
				out.write(RecordsTest.mhod(MHODHdr.LISTTYPE_SMART_DEF + x, 0x18 + smart[x].length, smart[x]));
			for (int track : tracks) {
				MHIPHdr item = new MHIPHdr();
				item.set(AttributeName.num_attrs, 1);
				item.set(AttributeName.podcast_grouping_flag, false);
				item.set(AttributeName.id, track);
				// Each mhip item is measured and holds one position mhod whose total size is set
				// to 0x2c by hand; the reader skips these.
				record(item, () -> {
					MHODHdr position = new MHODHdr();
					position.set(AttributeName.data_type, MHODHdr.LISTTYPE_PLAY);
					position.set(AttributeName.total_size, 0x2c);
					position.write(out);
				});
			}
		});
	}

	private void section(int type, Content content) throws IOException {
		MHSDHdr section = new MHSDHdr();
		section.set(AttributeName.list_type, type);
		record(section, content);
	}

	@Test
	void printsTracksAlbumsAndPlaylists() throws Exception {
		Path file = dir.resolve("iTunesDB");
		out = FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
		MHBDHdr db = new MHBDHdr();
		db.set(AttributeName.num_entries, 4);
		record(db, () -> {
			section(MHSDHdr.TYPE_FILE_LIST, () -> {
				list(new MHLTHdr(), 3);
				track(1, MHODHdr.TITLE_TYPE, "Tiger", MHODHdr.ARTIST_TYPE, "Abba", MHODHdr.ALBUM_TYPE, "Arrival",
						MHODHdr.FILENAME_TYPE, ":iPod_Control:Music:F00:a.mp3");
				track(2, MHODHdr.TITLE_TYPE, "Fernando", 10, "unmapped", MHODHdr.ARTIST_TYPE, "Abba",
						MHODHdr.FILENAME_TYPE, ":iPod_Control:Music:F01:b.mp3");
				track(3, MHODHdr.TITLE_TYPE, "Heroes", MHODHdr.GENRE_TYPE, "Rock");
			});
			section(MHSDHdr.TYPE_ALBUM_LIST, () -> {
				list(new MHLAHdr(), 2);
				album("Arrival", "Abba");
				album("Heroes", "Bowie");
			});
			// MusicDB has no branch for type 8, so these 20 raw bytes are never parsed; only the
			// seek by total_size gets past them to the playlists.
			section(8, () -> out.write(ByteBuffer.wrap("mhxx and more unread".getBytes(StandardCharsets.US_ASCII))));
			section(MHSDHdr.TYPE_PLAY_LIST, () -> {
				list(new MHLPHdr(), 4);
				playlist(100, MHYPHdr.TYPE_MAIN_PLAY_LIST, "Library", new byte[0][], 1, 2, 3);
				playlist(101, MHYPHdr.TYPE_VISIBLE_PLAY_LIST, "Road", new byte[0][], 3, 1);
				playlist(102, MHYPHdr.TYPE_VISIBLE_PLAY_LIST, "Abba",
						new byte[][] { RecordsTest.smartSettings(), RecordsTest.smartRules() }, 2);
				playlist(103, MHYPHdr.TYPE_VISIBLE_PLAY_LIST, "Empty", new byte[0][]);
			});
		});
		out.close();

		Run run = run(file);
		assertEquals("", run.err());
		assertEquals(0, run.status());
		assertEquals("""
				Section total: 1528 type 1
				3 tracks
				Track 1 "Tiger" by Abba on Arrival at :iPod_Control:Music:F00:a.mp3
				Track 2 "Fernando" by Abba on null at :iPod_Control:Music:F01:b.mp3
				Track 3 "Heroes" by null on null at null
				Section total: 568 type 4
				Album "Arrival" by Abba
				Album "Heroes" by Bowie
				Section total: 116 type 8
				Section total: 2024 type 2
				4 playlists
				Playlist 100 "Library" (master) tracks [1, 2, 3]
				Playlist 101 "Road" tracks [3, 1]
				Playlist 102 "Abba" tracks [2] smart: live update true, check rules true, limit on 25 songs \
				sorted by 2 reversed, checked only false, rules: any of [field 0x04 action 0x01000002 "Abba", \
				field 0x19 action 0x00000010 from 60 to 100]
				Playlist 103 "Empty" tracks []
				""".replace("\n", System.lineSeparator()),
				run.out().replaceAll("org.bradavio.model.MHSDHdr@\\w+", "Section"));
	}

	/**
	 * The first four bytes of the text, read as the tag, appear in the message, and nothing
	 * reaches standard output.
	 */
	@Test
	void refusesAFileThatIsNotADatabase() throws Exception {
		Path file = Files.writeString(dir.resolve("notes.txt"), "This is not a music database.");
		Run run = run(file);
		assertEquals(1, run.status());
		assertEquals("", run.out());
		assertEquals("Cannot read " + file + ": java.io.IOException: Found This where mhbd was expected"
				+ System.lineSeparator(), run.err());
	}
}
