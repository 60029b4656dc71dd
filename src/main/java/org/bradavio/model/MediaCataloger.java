package org.bradavio.model;

/**
 * The count-taking allocate calls prepare resources for the update and updateList calls that
 * follow them.
 */
public interface MediaCataloger {

	/**
	 * Allocate resources for creation of ${count} tracks data base entries.<br>
	 * e.g.
	 * <li> allocate log files </li>
	 * <li> initialize image file store </li>
	 * <li> allocate cache for db updates </li>
	 * 
	 * @param count
	 */
	void allocate(int count);

	void update(int track, MediaInfoHolder media);

	/**
	 * Allocate resources for creation of ${count} playlist entries.
	 * 
	 * @param count
	 */
	void allocateLists(int count);

	void updateList(PlayList list);
}
