/*
 * Declares an empty class with no fields or methods.
 */
package org.bradavio.model;

public class OTGPlaylist {
}
