package org.bradavio.model;

/**
 * Names of the attributes the record headers keep; MediaInfoHolder looks them up by name and
 * stores them by ordinal.
 */
public enum AttributeName {
	// record layout
	total_size, num_attrs, num_entries, num_strings, data_type, data, length, list_type, id,
	/**
	 * The constant names are also the strings MediaInfoHolder.get takes, as "file_name" in
	 * MusicDB.main, and a name it doesn't know throws IllegalArgumentException; renaming a
	 * constant breaks such lookups.
	 */
	longid, group_id, group_ref, podcast_grouping_flag, sort,
	// track
	visible, file_type, vbr, compilation, rating, date_modify, file_size, duration, track,
	tracks, year, bitrate, encoding, volume, start, end, sound_check, num_played, disk,
	num_disks, user_id, date_create, date_last, bookmark_time, checked, prev_rating, bpm,
	num_artwork, artwork_size, date_released, num_skip, date_skipped, skip_shuffling,
	remember_pos, podcast_show_flag, has_lyrics, movie, played_mark, pre_gap, num_samples,
	post_gap, display_type, season, episode, gapless_data, gapless_track, gapless_album,
	// track strings
	name, file_name, album, artist, genre, file_mediatype, equalizer_settings, comment,
	category, composer, grouping, description, enclosure_url, podcast_rss, chapter_data,
	subtitle, show, tv_network, episode_name, album_artist, sort_artist, sort_name,
	sort_album_artist, sort_album, sort_composer, sort_show, keywords
}
