/*
 * Maps each photo source to a lowercase code string; getPhotoSourceFromCode reverses the mapping
 * case-insensitively.
 */
package dorrarix.photos.constant;

public enum PhotoSource {
   
	Instagram("instagram"), Facebook("facebook"), Tumblr("tumblr"), Flickr("flickr"), Gallery("gallery"), Folder("folder"),Twitter("twitter"),FiveHundredPx("fivehundredpx"),Deviant("deviant"),Picasa("picasa");
    
    private String mCode;
    
    private PhotoSource(String code){
    	mCode = code;
    }
    
    public String getCode(){
    	return mCode;
    }
    
    /**
     * Scans every constant and returns null for an unknown or null code, so callers must check the
     * result.
     */
    public static PhotoSource getPhotoSourceFromCode(String code){
    	PhotoSource searchedPhotoSource = null;
    	for (PhotoSource photoSource : values()) {
    		if(photoSource.getCode().equalsIgnoreCase(code))
    			searchedPhotoSource = photoSource;
		}
    	return searchedPhotoSource;
    }
}
