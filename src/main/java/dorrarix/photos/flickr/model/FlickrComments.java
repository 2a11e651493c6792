/*
 * Holds a comment count and a list of FlickrComment entries, which start as zero and empty.
 */
package dorrarix.photos.flickr.model;

import java.util.ArrayList;
import java.util.List;

public class FlickrComments {
	public int count = 0; //totalComments => _content.
	public List<FlickrComment> commentList = new ArrayList<FlickrComment>(); //comments => comment
}
