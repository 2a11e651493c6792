// Stand-in for the Latitude API model class com.google.api.services.latitude.model.LatitudeCurrentlocationResourceJson (the API was retired
// and its model library is not served by Maven Central). Only the members the app uses.
package com.google.api.services.latitude.model;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.GenericData;

/**
 * The user's current location; the parsed JSON fields are kept as GenericData keys.
 */
public class LatitudeCurrentlocationResourceJson extends GenericData {

  /** Headers of the HTTP response this object was parsed from. */
  public HttpHeaders responseHeaders;
}
