package org.bradavio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist as the reader hands it on: its name, id, whether it is the master list that holds
 * every track, its smart settings and rules when it has them, and its track ids in order.
 */
public class PlayList {

	String name;
	long id;
	boolean master;
	SmartListHdr smartList;
	Rules rules;
	/**
	 * Ids in file order; repeats are kept.
	 */
	final List<Integer> tracks = new ArrayList<Integer>();

	@Override
	public String toString() {
		// The rules print only beside smartList; with no settings record neither shows.
		return String.format("Playlist %d \"%s\"%s tracks %s%s", id, name, master ? " (master)" : "",
				tracks, smartList == null ? "" : " smart: " + smartList + ", rules: " + rules);
	}
}
