/*
 * Walks a music database file front to back on one FileChannel, whose position is the only cursor
 * shared by every reader. The mhbd header gives the section count; each mhsd section is printed
 * and then, by its list type, its tracks, playlists or albums are read in file order. Tracks and
 * playlists go to the MediaCataloger, first allocate or allocateLists with the count, then one
 * update per entry; albums are only printed. After each section the channel is moved to the
 * section's start plus its total length, so a section of unknown type is passed over whole.
 */
package org.bradavio.model;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;

/**
 * Reads a music database file from its start and hands its tracks and playlists on to a
 * MediaCataloger; albums are printed.
 */
public class MusicDB {

	private final MediaCataloger cataloger;

	public MusicDB(MediaCataloger cataloger) {
		this.cataloger = cataloger;
	}

	public void read(FileChannel source) throws IOException {
		MHBDHdr db = new MHBDHdr();
		db.read(source);
		for (int x = 0; x < db.getInt(AttributeName.num_entries); x++) {
			// Kept because reading the header moves the channel; the seek after the branches
			// counts from here, so the type 8 section in the test, total 116, is skipped in one
			// step.
			long start = source.position();
			MHSDHdr section = new MHSDHdr();
			section.read(source);
			System.out.println(section);
			if (MHSDHdr.TYPE_FILE_LIST == section.getInt(AttributeName.list_type))
				readTracks(source);
			else if (MHSDHdr.TYPE_PLAY_LIST == section.getInt(AttributeName.list_type)
					|| MHSDHdr.TYPE_SONG_LIST == section.getInt(AttributeName.list_type))
				readPlayLists(source);
			else if (MHSDHdr.TYPE_ALBUM_LIST == section.getInt(AttributeName.list_type))
				readAlbums(source);
			// every section, read or not, ends at its total length
			source.position(start + section.getInt(AttributeName.total_size));
		}
	}

	private void readTracks(FileChannel source) throws IOException {
		MHLTHdr list = new MHLTHdr();
		list.read(source);
		// The cataloger learns the count before any update, and update then gets indexes 0 to
		// count-1 in file order.
		cataloger.allocate(list.getInt(AttributeName.num_entries));
		for (int x = 0; x < list.getInt(AttributeName.num_entries); x++) {
			MHITHdr track = new MHITHdr();
			track.read(source);
			// The holder starts from the track header's own attribute map, keyed by ordinal, so
			// the strings from the mhods land beside the header's numbers.
			MediaInfoHolder media = new MediaInfoHolder(track.attributes);
			for (int a = 0; a < track.getInt(AttributeName.num_attrs); a++) {
				MHODHdr string = new MHODHdr();
				string.read(source);
				try {
					// toEnum maps the mhod string type to an attribute name and throws
					// IllegalArgumentException for a type without one, as type 10 in the tests
					// does; that string is dropped and the loop goes on to the next mhod.
					media.set(MHODHdr.toEnum(string.getInt(AttributeName.data_type)).ordinal(),
							string.get(AttributeName.data));
				} catch (IllegalArgumentException e) {
					// a string type with no attribute name is left out
				}
			}
			cataloger.update(x, media);
		}
	}

	private void readPlayLists(FileChannel source) throws IOException {
		MHLPHdr lists = new MHLPHdr();
		lists.read(source);
		cataloger.allocateLists(lists.getInt(AttributeName.num_entries));
		for (int x = 0; x < lists.getInt(AttributeName.num_entries); x++) {
			MHYPHdr hdr = new MHYPHdr();
			hdr.read(source);
			PlayList list = new PlayList();
			// The round-trip test shows MHYPHdr keeps the id as a Long, which this cast expects.
			list.id = (Long) hdr.get(AttributeName.id);
			list.master = MHYPHdr.TYPE_MAIN_PLAY_LIST == hdr.getInt(AttributeName.list_type);
			// The playlist's own mhods come first; only title, smart settings and smart rules are
			// kept, other types are read and dropped.
			for (int a = 0; a < hdr.getInt(AttributeName.num_attrs); a++) {
				MHODHdr attr = new MHODHdr();
				attr.read(source);
				if (MHODHdr.TITLE_TYPE == attr.getInt(AttributeName.data_type))
					list.name = (String) attr.get(AttributeName.data);
				else if (MHODHdr.LISTTYPE_SMART_DEF == attr.getInt(AttributeName.data_type))
					list.smartList = (SmartListHdr) attr.get(AttributeName.data);
				else if (MHODHdr.LISTTYPE_SMART_ENTRY == attr.getInt(AttributeName.data_type))
					list.rules = (Rules) attr.get(AttributeName.data);
			}
			// Then come num_entries mhip items; only each item's id is kept, and its own mhods are
			// read just to move the channel past them.
			for (int i = 0; i < hdr.getInt(AttributeName.num_entries); i++) {
				MHIPHdr item = new MHIPHdr();
				item.read(source);
				list.tracks.add(item.getInt(AttributeName.id));
				for (int a = 0; a < item.getInt(AttributeName.num_attrs); a++)
					new MHODHdr().read(source);
			}
			cataloger.updateList(list);
		}
	}

	private void readAlbums(FileChannel source) throws IOException {
		MHLAHdr albums = new MHLAHdr();
		albums.read(source);
		// Albums are printed, not handed to the cataloger; a missing name or artist prints as
		// null.
		for (int x = 0; x < albums.getInt(AttributeName.num_entries); x++) {
			MHIAHdr album = new MHIAHdr();
			album.read(source);
			String name = null, artist = null;
			for (int a = 0; a < album.getInt(AttributeName.num_attrs); a++) {
				MHODHdr attr = new MHODHdr();
				attr.read(source);
				if (MHODHdr.LISTTYPE_ALBUM_ALBUM == attr.getInt(AttributeName.data_type))
					name = (String) attr.get(AttributeName.data);
				else if (MHODHdr.LISTTYPE_ARTIST_ALBUM == attr.getInt(AttributeName.data_type))
					artist = (String) attr.get(AttributeName.data);
			}
			System.out.printf("Album \"%s\" by %s%n", name, artist);
		}
	}

	/**
	 * Reads the database file named by the one argument and prints a line for each track,
	 * album and playlist.
	 */
	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("Usage: MusicDB path/to/iTunesDB");
			System.exit(1);
		}
		MediaCataloger printer = new MediaCataloger() {
			@Override
			public void allocate(int count) {
				System.out.printf("%d tracks%n", count);
			}

			@Override
			public void update(int track, MediaInfoHolder media) {
				// Values are looked up by attribute name; one the track lacks, such as artist on
				// track 3 of the test, prints as null.
				System.out.printf("Track %s \"%s\" by %s on %s at %s%n", media.get("id"), media.get("name"),
						media.get("artist"), media.get("album"), media.get("file_name"));
			}

			@Override
			public void allocateLists(int count) {
				System.out.printf("%d playlists%n", count);
			}

			@Override
			public void updateList(PlayList list) {
				System.out.println(list);
			}
		};
		try (FileChannel source = FileChannel.open(Paths.get(args[0]))) {
			new MusicDB(printer).read(source);
		} catch (IOException | RuntimeException e) {
			// Any IOException or RuntimeException ends with this one line on standard error and
			// status 1; a text file fails on its tag, as the test checks.
			System.err.println("Cannot read " + args[0] + ": " + e);
			System.exit(1);
		}
	}
}
