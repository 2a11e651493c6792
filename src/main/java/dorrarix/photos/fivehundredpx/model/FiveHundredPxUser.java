/*
 * Holds one user's profile and converts it to and from a single pipe-separated string. serialize
 * writes the 22 fields in a fixed order, each followed by the separator, and getInstance reads
 * them back by position. The two field orders must therefore change together.
 */
package dorrarix.photos.fivehundredpx.model;

public class FiveHundredPxUser {
	
	/**
	 * The separator is written after every field, including the last. Text fields must not contain
	 * it, since nothing is escaped and getInstance splits on each occurrence.
	 */
	private static final String SEPERATOR = "|";
	public long id = 0;
	public String username = "";
	public String firstname = "";
	public String lastname = "";
	public int sex = 0;
	public String city = "";
	public String state = "";
	public String country = "";
	public String registration_date = "";
	public String about = "";
	public String domain = "";
	public int upgrade_status = 0;
	public String fullname = "";
	public String userpic_url = "";
	public String email = "";
	public int photos_count = 0;
	public int affection = 0;
	public int in_favorites_count = 0;
	public int friends_count = 0;
	public int followers_count = 0;
	public String upload_limit_expiry = "";
	public String upgrade_status_expiry = "";
	
	/**
	 * For id 7, username "ann" and every other field at its default, the result starts
	 * "7|ann|||0|". It ends "0||||": followers_count, then the two empty expiry fields and an
	 * empty about, each closed by a separator.
	 */
	public String serialize(){
		StringBuilder builder = new StringBuilder();
		builder.append(id);
		builder.append(SEPERATOR);
		builder.append(username);
		builder.append(SEPERATOR);
		builder.append(firstname);
		builder.append(SEPERATOR);
		builder.append(lastname);
		builder.append(SEPERATOR);
		builder.append(sex);
		builder.append(SEPERATOR);
		builder.append(city);
		builder.append(SEPERATOR);
		builder.append(state);
		builder.append(SEPERATOR);
		builder.append(country);
		builder.append(SEPERATOR);
		builder.append(registration_date);
		builder.append(SEPERATOR);
		builder.append(domain);
		builder.append(SEPERATOR);
		builder.append(upgrade_status);
		builder.append(SEPERATOR);
		builder.append(fullname);
		builder.append(SEPERATOR);
		builder.append(userpic_url);
		builder.append(SEPERATOR);
		builder.append(email);
		builder.append(SEPERATOR);
		builder.append(photos_count);
		builder.append(SEPERATOR);
		builder.append(affection);
		builder.append(SEPERATOR);
		builder.append(in_favorites_count);
		builder.append(SEPERATOR);
		builder.append(friends_count);
		builder.append(SEPERATOR);
		builder.append(followers_count);
		builder.append(SEPERATOR);
		builder.append(upload_limit_expiry);
		builder.append(SEPERATOR);
		builder.append(upgrade_status_expiry);
		builder.append(SEPERATOR);
		builder.append(about);
		builder.append(SEPERATOR);

		return builder.toString();
	}
	
	/**
	 * Returns null for a null string, and for one made only of separators such as "|||", because
	 * split then yields an empty array. An empty string gives a default user, since split returns
	 * one empty element. Fields past the array length keep their defaults.
	 */
	public static FiveHundredPxUser getInstance(String serializedStr){
		FiveHundredPxUser user = null;
		if(serializedStr!=null){
			// split drops trailing empty strings, so the serialize example yields 19 elements. The
			// expiry fields and about then keep their "" defaults, the same values they were
			// written with.
			String[] data =  serializedStr.split("\\|");
			if(data.length>0){
				user = new FiveHundredPxUser();
			}
			if(data.length>=1){
				// A number that fails to parse leaves its field at 0, and reading continues with
				// the later fields.
				try{
					user.id = Long.parseLong(data[0]);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(data.length>=2){
				user.username = data[1];
			}
			if(data.length>=3){
				user.firstname = data[2];
			}
			if(data.length>=4){
				user.lastname = data[3];
			}
			if(data.length>=5){
				try{
					user.sex = Integer.parseInt(data[4]);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(data.length>=6){
				user.city = data[5];
			}
			if(data.length>=7){
				user.state = data[6];
			}
			if(data.length>=8){
				user.country = data[7];
			}
			if(data.length>=9){
				user.registration_date = data[8];
			}
			if(data.length>=10){
				user.domain = data[9];
			}
			if(data.length>=11){
				try{
					user.upgrade_status = Integer.parseInt(data[10]);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(data.length>=12){
				user.fullname = data[11];
			}
			if(data.length>=13){
				user.userpic_url = data[12];
			}
			if(data.length>=14){
				user.email = data[13];
			}
			if(data.length>=15){
				try{
					user.photos_count = Integer.parseInt(data[14]);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(data.length>=16){
				try{
					user.affection = Integer.parseInt(data[15]);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(data.length>=17){
				try{
					user.in_favorites_count = Integer.parseInt(data[16]);
				}catch(Exception e){
					e.printStackTrace();
				}
			}		
			if(data.length>=18){
				try{
					user.friends_count = Integer.parseInt(data[17]);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(data.length>=19){
				try{
					user.followers_count = Integer.parseInt(data[18]);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(data.length>=20){
				user.upload_limit_expiry = data[19];
			}
			if(data.length>=21){
				user.upgrade_status_expiry = data[20];
			}
			if(data.length>=22){
				user.about = data[21];
			}
		}
		return user;
	}	
}
