/*
 * Base class for photo-service clients. The constructor builds one HTTP client that every request
 * helper sends through, using HTTP/1.1, no Expect-Continue and 30-second connect and read
 * timeouts. The GET, POST and DELETE helpers read the response body into a string, while the
 * WithHttpResponse variants return the raw response instead. Parsed JSON becomes model objects by
 * reflection: mapJsonToArray creates one instance per element with newObject and fills it with
 * mapJsonToObject. decodeFile loads an image file subsampled by a power of two close to a
 * requested size.
 */
package dorrarix.photos.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import dorrarix.util.L;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoAPI {

	/**
	 * Shared by every request helper here and in subclasses; getFeed is synchronized on this
	 * instance.
	 */
	protected HttpClient client;
	
	public PhotoAPI() {
		HttpParams params = new BasicHttpParams();
		
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		/** Use the ISO-8859-1 as our charset to match HTTP specifications */
		HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpConnectionParams.setTcpNoDelay(params, true);
		// 8192-byte socket buffer; the readers below use the same buffer size.
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		/**Timeout to establish a connection */
		HttpConnectionParams.setConnectionTimeout(params, 30000); 
		/** Standard HTTP socket timeout */
		HttpConnectionParams.setSoTimeout(params, 30000);
		
		
		client = new DefaultHttpClient(params);
	}
	
	
	/**
	 * This function convert  JSONOBject to some Custom class object
	 * which have corresponding json keys mentioned as variable names
	 * with personalized ClassName 
	 * 
	 * @param myObj : Parsed Json
	 * @param target : Object of the parsing class to fill
	 * @return the filled object, or null on error
	 */
	protected <T> T mapJsonToObject(JSONObject myObj, T target){
	   	try{
		   	// getFields returns public fields only, inherited ones included, so only public fields
		   	// of the target can be filled; JSON keys without a matching field are ignored.
		   	Field[] myVariables = target.getClass().getFields();
		   	for(Field field : myVariables){
			   	if(myObj.has(field.getName())){
			   		Object value = myObj.get(field.getName());
				   	// The runtime type of the JSON value picks the branch. Nested objects, arrays
				   	// and JSON null match no branch and leave the field as it was. Strings are
				   	// trimmed, so " a " becomes "a".
				   	if ( value instanceof String) {
						String strValue = myObj.optString(field.getName()).trim();
						target.getClass().getField(field.getName()).set(target, strValue);
				   	} else if(value instanceof Double) {
				   		double doubleValue = myObj.optDouble(field.getName());
				   		target.getClass().getField(field.getName()).set(target, doubleValue);
				   	} else if(value instanceof Long) {
				   		long longValue = myObj.optLong(field.getName());
				   		target.getClass().getField(field.getName()).set(target, longValue);
				   	} else if(value instanceof Integer) {
				   		int intValue = myObj.optInt(field.getName());
				   		// Field.set unboxes and widens as reflection allows, so a JSON 3 parsed as
				   		// Integer fits an int, long or double field; a field of an incompatible
				   		// type throws, and the catch below turns the whole result into null.
				   		target.getClass().getField(field.getName()).set(target, intValue);
				   	} else if(value instanceof Boolean) {
				   		boolean booleanValue = myObj.optBoolean(field.getName());
				   		target.getClass().getField(field.getName()).set(target, booleanValue);
				   	}
			   	}
	   		}
	   	} catch(Exception ex){
	   		// The method then returns null, though fields set before the failure stay set on the
	   		// passed object.
	   		target = null;
	   		ex.printStackTrace();
	   	}
	   	return target;
	   }

	   
	   /**
	    * This method convert  JSONArray to some Custom class ArryayList object
	    * which have corresponding json keys mentioned as variable names
	    * with personalized ClassName 
	    * 
	    * @param myArray : Parsed Json
	    * @param prototype :  Object of the parsing class
	    * @return list of filled objects, or null on error
	    */
	   protected ArrayList<Object> mapJsonToArray(JSONArray myArray,Object prototype){
		  
			ArrayList<Object> alObj = new ArrayList<Object>();
		    try{
		    	// An empty array yields an empty list. An element that is not a JSON object makes
		    	// the cast throw, and the whole list is returned as null.
		    	for(int i = 0; i < myArray.length(); i++){
					JSONObject jo = (JSONObject) myArray.get(i);
					// prototype only supplies the class. Each element gets its own new instance.
					Object myObject = newObject(prototype);
					myObject = mapJsonToObject(jo,myObject);
					alObj.add(myObject);
				}
		    } catch(Exception ex){
		    	alObj = null;
		    	ex.printStackTrace();
		    }
		    return alObj;
		}
	   
	   /**
	    * return generated classObject
	    * @param myObj
	    * @return
	    */
	    protected Object newObject(Object myObj){
	    	// Needs an accessible no-argument constructor on the prototype's class; otherwise the
	    	// error is printed and null is returned.
	    	Class<? extends Object> theClass = myObj.getClass();
	    	Object theObject = null;
	    	try {
	    	  theObject =  theClass.newInstance();
	    	} catch(Exception e) {
	    	  e.printStackTrace();
	    	}
	    	return theObject;
	    }
	    
	    
	    /**
	     * Synchronized, so concurrent callers on one instance run their GETs one after another
	     * over the shared client.
	     */
	    protected synchronized String getFeed(String strUrl) {
			try {
				HttpGet httpGet = new HttpGet(strUrl);
				HttpResponse response = client.execute(httpGet);
				StatusLine status = response.getStatusLine();
				int statuscode = status.getStatusCode();
				L.d("response code : " + statuscode);
				// Only status 200 yields a body. Lines are joined without separators, which leaves
				// JSON content intact.
				if (statuscode == 200) {
					BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()),8192);
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
					return sb.toString();
				} else if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	    
	    /**
		 * 
		 * Method for HTTP DELETE Request
		 * 
		 * @param delete
		 * @return serverResponse as a String
		 * @throws ClientProtocolException
		 * @throws IOException
		 */
		protected String httpDeleteRequest(HttpDelete delete)
				throws ClientProtocolException, IOException {
			L.d("httpDeleteRequest");
			HttpResponse response = client.execute(delete);
			int responseCode = response.getStatusLine().getStatusCode();
			L.d("httpDeleteRequest response code : " + responseCode);
			// Unlike getFeed, the body is read whatever the status code, and I/O errors propagate
			// to the caller.
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()),8192);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		}
	    
		/**
		 * Returns the body as one string with line breaks dropped, for any status code; exceptions
		 * propagate to the caller.
		 */
		protected String httpPostRequest(HttpPost post)
				throws ClientProtocolException, IOException {
			L.d("httpPostRequest");
			HttpResponse response = client.execute(post);
			int responseCode = response.getStatusLine().getStatusCode();
			Log.v("post response code:", responseCode + "");
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()),8192);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		}
	    
		/**
		 * decode file to bitmap
		 * 
		 * @param f
		 * @param newHeight
		 * @param newWidth
		 * @return
		 */
		protected Bitmap decodeFile(File f, int newHeight, int newWidth) {
			Bitmap b = null;

			try {
				// Decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				// The first pass reads only the image dimensions into o without allocating pixels.
				// The stream is then closed and reopened for the real decode.
				o.inJustDecodeBounds = true;

				FileInputStream fis = new FileInputStream(f);
				BitmapFactory.decodeStream(fis, null, o);
				fis.close();

				// Doubles scale while halving once more would still leave both sides at least the
				// requested size. Example: a 4000x3000 file with newWidth 1000 and newHeight 700
				// goes from 1 to 2 (2000x1500), then to 4 (1000x750), and stops because 500 is
				// below 1000.
				int scale = 1;
				while (o.outWidth / scale / 2 >= newWidth
						&& o.outHeight / scale / 2 >= newHeight) {
					scale *= 2;
				}

				// Decode with inSampleSize
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				// inSampleSize keeps one pixel in every scale per side, so the example above
				// decodes to about 1000x750.
				o2.inSampleSize = scale;
				fis = new FileInputStream(f);
				b = BitmapFactory.decodeStream(fis, null, o2);
				fis.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
			// Null if either pass failed with an I/O error.
			return b;
		}

		/**
		 * Works like the POST helper: the body is returned for any status, and errors propagate.
		 */
		protected String httpGetRequest(HttpGet get)
				throws ClientProtocolException, IOException {
			HttpResponse response = client.execute(get);
			int responseCode = response.getStatusLine().getStatusCode();
			L.d("post response code:" + responseCode);
			StringBuilder sb = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()),8192);
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		}

		/**
		 * Returns the unread response; reading or consuming its entity is left to the caller.
		 */
		protected HttpResponse httpPostRequestWithHttpResponse(HttpPost post)
				throws ClientProtocolException, IOException {
			return client.execute(post);
		}

		protected HttpResponse httpDeleteRequestWithHttpResponse(
				HttpDelete delete) throws ClientProtocolException, IOException {
			return client.execute(delete);
		}
}
