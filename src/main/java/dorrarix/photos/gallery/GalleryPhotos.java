/*
 * Reads image metadata from the Android MediaStore external images table and delivers it to
 * callback listeners. Each public method wraps one protected query, passing its list to onSuccess
 * or turning any thrown exception into onFailure with CODE_EXCEPTION. getAlbumes folds all images
 * into one GalleryAlbum per bucket name, while getPhotos and getPhotosFromPath map each matching
 * row to a GalleryPhoto, selected by exact bucket name or by file path prefix. Every query sorts
 * by DATE_TAKEN newest first and runs on the calling thread, and each one yields an empty list
 * when the resolver returns no cursor.
 */
package dorrarix.photos.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import dorrarix.photos.gallery.callback.AlbumListener;
import dorrarix.photos.gallery.callback.PhotoListener;
import dorrarix.photos.gallery.model.GalleryAlbum;
import dorrarix.photos.gallery.model.GalleryPhoto;

import java.util.ArrayList;
import java.util.List;

public class GalleryPhotos {
	/**
	 * This is the only error code used here, and every caught exception is reported with it, so
	 * callers cannot tell kinds of failure apart by the code.
	 */
	public final int CODE_EXCEPTION = 1;
	protected final String MSG_AUTH_ERROR = "Error in authentication";
	
	/*
	 * public methods
	 */
	public void getAlbumeList(Context context, AlbumListener listener) {
		try {
			List<GalleryAlbum> list = getAlbumes(context);
			// If onSuccess itself throws, the catch below also runs, so the listener can receive
			// onFailure after onSuccess.
			listener.onSuccess(list);
		} catch (Exception e) {
			// Concatenating with an empty string turns a null exception message into the text null
			// instead of passing null to the listener.
			listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
		}
	}
	
	public void getPhotoListFromAlbum(Context context, String albumName, PhotoListener listener){
		try {
	    	// An album name that matches no bucket gives an empty list through onSuccess, not a
	    	// call to onFailure.
	    	List<GalleryPhoto> list = getPhotos(context,albumName);	    	
	    	listener.onSuccess(list);
		} catch (Exception e) {
			listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
		}		
	}
	
	public void getPhotoListFromPath(Context context, String albumPath, PhotoListener listener){
		try {
	    	// A null albumPath throws in the startsWith call inside getPhotosFromPath and is
	    	// reported through onFailure.
	    	List<GalleryPhoto> list = getPhotosFromPath(context,albumPath);	    	
	    	listener.onSuccess(list);
		} catch (Exception e) {
			listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
		}		
	}
	
	/*
	 * protected methods
	 */
	protected List<GalleryAlbum> getAlbumes(Context context) {
		// The trailing numbers give each column's position in this projection, but the code below
		// looks columns up by name, so reordering them does not break it.
		String[] projection = new String[] {
    		    					                            MediaStore.Images.ImageColumns._ID                  //0
    		    					                         ,  MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME  //1
    		    					                        
    		    					                         , MediaStore.Images.ImageColumns.BUCKET_ID //2
    		    					                         , MediaStore.Images.ImageColumns.DATA                  //3
    		    					                         , MediaStore.Images.ImageColumns.LATITUDE              //4
    		    					                         , MediaStore.Images.ImageColumns.LONGITUDE             //5
    		    					                         , MediaStore.Images.ImageColumns.DESCRIPTION           //6
    		    					                         , MediaStore.Images.ImageColumns.ORIENTATION           //7	

    		    					};
    	
        // The descending DATE_TAKEN order matters because the first row met for a bucket is its
        // newest image, which supplies the album's bucket id, uri and path.
        String sortOrder = String.format("%s DESC", MediaStore.Images.ImageColumns.DATE_TAKEN);		
		// There is no selection, so every external image is scanned, and the resolver may return
		// null, in which case the empty list is returned.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection, null, null, sortOrder);
		List<GalleryAlbum> list = new ArrayList<GalleryAlbum>();
		if(cursor!=null )
		{
		
			// getColumnIndexOrThrow throws IllegalArgumentException for a missing column, and the
			// public wrapper reports that through onFailure.
			int imageIDIndex 		 =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
			int bucketNameIndex		 =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
			int bucketIdIndex	     = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID);
			int dataIndex		     = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
			
	    	
			// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
			// skipped and the list stays empty.
			cursor.moveToFirst();
			
			// one album per bucket name, taken from its newest image
			List<String> listName = new ArrayList<String>();
			
			try {
			while (!cursor.isAfterLast())
			{
				
				int imageID = cursor.getInt(imageIDIndex);
    	    	// An image with no bucket name, such as one at the storage root, is kept under a
    	    	// null name. A null path makes new String throw, which ends the whole listing and is
    	    	// reported through onFailure by the public wrapper.
    	    	String bucketName = cursor.getString(bucketNameIndex);
    	    	int bucketId = cursor.getInt(bucketIdIndex);
    	    	String path = new String(cursor.getString(dataIndex));
    	    	
    	    	GalleryAlbum object = new GalleryAlbum();
    	    	 
    	    	// Albums are deduplicated by name through equals, so rows in buckets A, B, A give
    	    	// two albums, A from the first row and B from the second, and the third row is
    	    	// dropped. Two folders with the same display name but different bucket ids merge
    	    	// into one album.
    	    	if(!listName.contains(bucketName)){
    	    		object.bucketId = bucketId;
    	    		object.name = bucketName;
    	    		// The uri is EXTERNAL_CONTENT_URI with the image id appended as a path
    	    		// segment, so id 42 gives that uri followed by /42.
    	    		object.imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""+imageID) ;
    	    		object.path = path;
    	    		list.add(object);
    	    		// Remembering the name keeps later, older images of the same bucket from
    	    		// adding a second album.
    	    		listName.add(bucketName);
    	    		
    	    	}
    	    	
    	    	// The cursor advances after every row, including skipped ones, which is what ends
    	    	// the loop once isAfterLast becomes true.
    	    	cursor.moveToNext();
				
			}
			} finally {
			// Closing in finally frees the cursor even when a null path throws inside the loop.
			cursor.close();			
			}
			return list;
		}else{
    		return list;
	    }
	}
	
	protected List<GalleryPhoto> getPhotos(Context context,String albumName) {
		String[] projection = new String[] {
    		    					                             MediaStore.Images.ImageColumns._ID                  //0
    		    					                          ,  MediaStore.Images.ImageColumns.DATA                  //1
    		    					                          ,  MediaStore.Images.ImageColumns.TITLE                 //2
    		    					                          ,  MediaStore.Images.ImageColumns.DATE_ADDED            //3
    		    					                          ,  MediaStore.Images.ImageColumns.DATE_MODIFIED         //4
    		    					                          , MediaStore.Images.ImageColumns.DATE_TAKEN             //5
    		    					                          , MediaStore.Images.ImageColumns.DISPLAY_NAME           //6
    		    					                          , MediaStore.Images.ImageColumns.SIZE                   //7
    		    					                          , MediaStore.Images.ImageColumns.LATITUDE               //8
    		    					                          , MediaStore.Images.ImageColumns.LONGITUDE              //9
    		    					                          , MediaStore.Images.ImageColumns.DESCRIPTION            //10 
    		    					                          , MediaStore.Images.ImageColumns.ORIENTATION            //11 
    		    					                         
    		    					};
    	
        String sortOrder = String.format("%s DESC", MediaStore.Images.ImageColumns.DATE_TAKEN);		
		// The album name is a bound selection argument matched exactly against
		// BUCKET_DISPLAY_NAME, so names with quotes need no escaping, and every folder sharing
		// that name contributes photos.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=?", new String[]{albumName}, sortOrder);
		List<GalleryPhoto> list = new ArrayList<GalleryPhoto>();
		// A null cursor yields an empty list rather than an error.
		if(cursor!=null )
		{
		
			int imageIDIndex 		 =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
			int pathIndex 		     =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
			int titleIndex	         =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE);
			int dateAddedIndex	     =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED);
			int  dateModifiedIndex	 =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED);
			int  dateTakenIndex	     =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);
			int  displayNameIndex	 =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
			int  sizeIndex	 	     =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
			int latitudeIndex 		 =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE);
			int longitudeIndex 	     =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE);
			int descriptionIndex     =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DESCRIPTION);
			int orientationIndex     =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);

			cursor.moveToFirst();
			
			
			while (!cursor.isAfterLast())
			{
				// Each field is read with getString, so numeric columns such as SIZE, DATE_TAKEN
				// and LATITUDE arrive as text, and a column with no value leaves its field null.
				GalleryPhoto object = new GalleryPhoto();
				object.id				 = cursor.getString(imageIDIndex);
				object.path              = cursor.getString(pathIndex);
				object.title             = cursor.getString(titleIndex);
				object.dateAdded         = cursor.getString(dateAddedIndex);
				object.dateModify        = cursor.getString(dateModifiedIndex);
				object.dateTaken         = cursor.getString(dateTakenIndex);
				object.displayName       = cursor.getString(displayNameIndex);
				object.size              = cursor.getString(sizeIndex);
				object.latitude          = cursor.getString(latitudeIndex);
				object.longitude         = cursor.getString(longitudeIndex);
				object.desctiption       = cursor.getString(descriptionIndex);
				object.orientation       = cursor.getString(orientationIndex);

				// Rows are added in query order, so the list is newest first by DATE_TAKEN.
				list.add(object);
    	    	
    	    	cursor.moveToNext();
				
			}
			cursor.close();			
			return list;
		}else{
    		return list;
	    }
	}
	
	protected List<GalleryPhoto> getPhotosFromPath(Context context,String searchPath) {
		//Path exitst not whole path if added the external location before
		if(!searchPath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())){
			searchPath = Environment.getExternalStorageDirectory().getAbsolutePath()+searchPath;	
		}
		
		String[] projection = new String[] {
    		    					                             MediaStore.Images.ImageColumns._ID                  //0
    		    					                          ,  MediaStore.Images.ImageColumns.DATA                  //1
    		    					                          ,  MediaStore.Images.ImageColumns.TITLE                 //2
    		    					                          ,  MediaStore.Images.ImageColumns.DATE_ADDED            //3
    		    					                          ,  MediaStore.Images.ImageColumns.DATE_MODIFIED         //4
    		    					                          , MediaStore.Images.ImageColumns.DATE_TAKEN             //5
    		    					                          , MediaStore.Images.ImageColumns.DISPLAY_NAME           //6
    		    					                          , MediaStore.Images.ImageColumns.SIZE                   //7
    		    					                          , MediaStore.Images.ImageColumns.LATITUDE               //8
    		    					                          , MediaStore.Images.ImageColumns.LONGITUDE              //9
    		    					                          , MediaStore.Images.ImageColumns.DESCRIPTION            //10 
    		    					                          , MediaStore.Images.ImageColumns.ORIENTATION            //11 
    		    					                         
    		    					};
    	
        String sortOrder = String.format("%s DESC", MediaStore.Images.ImageColumns.DATE_TAKEN);	
        
        
		// The LIKE pattern appends % to the path, so any image whose file path begins with
		// searchPath matches, including files in subfolders; for R/DCIM this takes
		// R/DCIM/Camera/a.jpg as well as R/DCIM/b.jpg.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection, MediaStore.Images.ImageColumns.DATA + " like ?", new String[]{searchPath+"%"}, sortOrder);
		List<GalleryPhoto> list = new ArrayList<GalleryPhoto>();
		if(cursor!=null )
		{
		
			int imageIDIndex 		 =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
			int pathIndex 		     =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
			int titleIndex	         =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE);
			int dateAddedIndex	     =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED);
			int  dateModifiedIndex	 =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED);
			int  dateTakenIndex	     =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);
			int  displayNameIndex	 =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
			int  sizeIndex	 	     =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
			int latitudeIndex 		 =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE);
			int longitudeIndex 	     =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE);
			int descriptionIndex     =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DESCRIPTION);
			int orientationIndex     =  cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);

			cursor.moveToFirst();
			
			
			while (!cursor.isAfterLast())
			{
				// Rows map to GalleryPhoto exactly as in getPhotos, with every column read as a
				// string.
				GalleryPhoto object = new GalleryPhoto();
				object.id				 = cursor.getString(imageIDIndex);
				object.path              = cursor.getString(pathIndex);
				object.title             = cursor.getString(titleIndex);
				object.dateAdded         = cursor.getString(dateAddedIndex);
				object.dateModify        = cursor.getString(dateModifiedIndex);
				object.dateTaken         = cursor.getString(dateTakenIndex);
				object.displayName       = cursor.getString(displayNameIndex);
				object.size              = cursor.getString(sizeIndex);
				object.latitude          = cursor.getString(latitudeIndex);
				object.longitude         = cursor.getString(longitudeIndex);
				object.desctiption       = cursor.getString(descriptionIndex);
				object.orientation       = cursor.getString(orientationIndex);

				list.add(object);
    	    	
    	    	cursor.moveToNext();
				
			}
			cursor.close();			
			return list;
		}else{
    		return list;
	    }
	}
}
