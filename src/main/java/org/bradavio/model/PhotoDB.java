/*
 * Holds four fixed path and file name strings as constants and has no methods.
 */
package org.bradavio.model;

public class PhotoDB {

	public final static String ROOT_PATH_PHOTO = "Photos";
	public final static String PHOTO_DB = "Photo Database";
	public final static String PATH_THUMBS = "Thumbs";
	public final static String PATH_FULLSIZE = "Full Resolution";
}
