/*
 * Stand-in for an outside tag library's APEv2Tag (no registry serves it): an APEv2 tag's Title,
 * Album and Artist.
 */
package com.hadeslee.audiotag.tag.ape;

public class APEv2Tag {
	public String getFirstTitle() { throw new UnsupportedOperationException("issue 7"); }

	public String getFirstAlbum() { throw new UnsupportedOperationException("issue 7"); }

	public String getFirstArtist() { throw new UnsupportedOperationException("issue 7"); }

	public void setTitle(String title) { throw new UnsupportedOperationException("issue 7"); }

	public void setAlbum(String album) { throw new UnsupportedOperationException("issue 7"); }

	public void setArtist(String artist) { throw new UnsupportedOperationException("issue 7"); }
}
