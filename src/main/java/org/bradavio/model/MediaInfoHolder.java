/*
 * Holds one media file's attributes keyed by AttributeName ordinals. set stores under an int key,
 * and get first turns a name into its ordinal. The image methods return 0 or null for every size.
 */
package org.bradavio.model;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the infos for a single media file.
 */
public class MediaInfoHolder {

	public enum ImageSize {
		Thumbnail, Small, Big, Original
	};

	private Map<Object, Object> infos;

	/**
	 * Copies the entries into a new map, so later changes to the argument do not reach this
	 * holder.
	 */
	MediaInfoHolder(Map mapper) {

		infos = new HashMap<Object, Object>(mapper.size());
		infos.putAll(mapper);
	}

	public void set(int attributeName, Object value) {
		infos.put(attributeName, value);
	}

	/**
	 * AttributeName.valueOf throws IllegalArgumentException for an unknown name.
	 */
	public Object get(String attributeName) {
		return infos.get(AttributeName.valueOf(attributeName).ordinal());
	}

	public int getImageCount(ImageSize size) {
		return 0;
	}

	public Image getImage(int imageNumber, ImageSize size) {
		return null;
	}

	public String getImageLocation(int imageNumber, ImageSize size) {
		return null;
	}

	@Override
	public String toString() {
		return "Media: " + infos;
	}
}
