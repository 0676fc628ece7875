/*
 * Holds one media item's fields; the constructor sets only the media type.
 */
package elearning.player.component;

public class MediaInfo{
	public String id;
	public String path;
	public int    beforeDuration;
	public int    duration;
	public String mediaType;
	public MediaInfo(String mediaType){
		this.mediaType = mediaType;
	}
}
