/*
 * One comment record: ids, body, timestamp, parent id and an embedded author, none null initially.
 */
package dorrarix.photos.fivehundredpx.model;

public class FiveHundredPxComment {
	public long id = 0;
	public long user_id = 0;
	public long to_whom_user_id = 0;
	public String body = "";
	public String created_at = "";
	public String parent_id = "";
	public FiveHundredPxUser user = new FiveHundredPxUser();

}
