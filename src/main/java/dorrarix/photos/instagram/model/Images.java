package dorrarix.photos.instagram.model;

/**
 * A model class for Instgram image information.
 *
 */
public class Images {
	
	 static public class Image
	{
		public String url = "";
		/**
		 * A new Image reports 100 by 100 with an empty url.
		 */
		public int width = 100;
		public int height = 100;
	}
	public Image lowResolution = new Image();
    public Image thumbnail = new Image();
    public Image standardResolution = new Image();
}
