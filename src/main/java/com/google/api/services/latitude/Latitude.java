/*
 * Typed client for the Latitude v1 REST service: two resource accessors hand out request objects,
 * each request's @Key fields become URL path or query parameters, and execute sends the request
 * and parses the JSON reply. Every request type extends RemoteRequest, which builds its
 * HttpRequest through the inherited buildHttpRequest. The API key, JSON format, pretty-print flag,
 * User-Agent, method override and access token set on this client therefore apply to each call.
 * They are read when the request is executed, not when it is created. Callers get a request from
 * currentLocation or location, set optional fields, then call execute for a parsed model or
 * executeUnparsed for the raw HttpResponse.
 */
package com.google.api.services.latitude;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;
import com.google.api.services.latitude.model.LatitudeCurrentlocationResourceJson;
import com.google.api.services.latitude.model.LocationFeed;

import java.io.IOException;

/**
 * Client for the Latitude API (v1).
 */
public class Latitude extends ApiClient {

  /** Requests on the current location resource. */
  public final CurrentLocation currentLocation = new CurrentLocation();

  /** Requests on the location history resource. */
  public final Location location = new Location();

  /**
   * Outer instance kept for the nested request classes, which reach buildHttpRequest,
   * createSerializer and jsonParser through it.
   */
  final Latitude self = this;

  /**
   * Constructor.
   *
   * @param transport Transport to use for requests
   * @param jsonFactory JSON factory to use
   */
  public Latitude(HttpTransport transport, JsonFactory jsonFactory) {
    // Delegates with no request initializer.
    this(transport, null, jsonFactory);
  }

  /**
   * Constructor.
   *
   * @param transport HTTP transport to use for requests
   * @param httpRequestInitializer HTTP request initializer or {@code null} for none
   * @param jsonFactory JSON factory to use
   */
  public Latitude(HttpTransport transport, HttpRequestInitializer httpRequestInitializer,
      JsonFactory jsonFactory) {
    // Fixes the service root and API path; buildHttpRequest joins them and then adds each
    // request's REST path, so currentLocation resolves under /latitude/v1/.
    super("https://www.googleapis.com", "/latitude/v1/", transport,
        httpRequestInitializer, jsonFactory);
  }

  /**
   * Constructor.
   *
   * @param userAgent User agent sent in requests
   * @param transport Transport to use for requests
   * @param jsonFactory JSON factory to use
   */
  public Latitude(String userAgent, HttpTransport transport, JsonFactory jsonFactory) {
    // The user agent is applied after delegating because it is held in ApiClient and set only
    // through setApplicationName; a null value leaves the User-Agent header unset.
    this(transport, null, jsonFactory);
    setApplicationName(userAgent);
  }

  class RemoteRequest extends GenericData {
    /** Selector specifying which fields to include in a partial response. */
    @Key public String fields;

    /** The user's preferred language. */
    @Key public String hl;

    /**
     * Bodiless form used by GET and DELETE requests.
     */
    HttpResponse execute(HttpMethod method, String rest) throws IOException {
      HttpRequest httpRequest = self.buildHttpRequest(method, rest, this);
      // A POST sent through this form gets a body of a single space, so the request still carries
      // content.
      if (method == HttpMethod.POST) {
        HttpContent content = new ByteArrayContent(" ");
        httpRequest.content = content;
      }
      HttpResponse response = httpRequest.execute();
      return response;
    }

    /**
     * Body form: the object is wrapped by createSerializer for JSON output through the client's
     * factory, and gzip encoding is turned on for the upload.
     */
    HttpResponse execute(HttpMethod method, String rest, Object content) throws IOException {
      HttpRequest httpRequest = self.buildHttpRequest(method, rest, this);
      httpRequest.content = self.createSerializer(content);
      httpRequest.enableGZipContent = true;
      HttpResponse response = httpRequest.execute();
      return response;
    }
  }

  /**
   * Requests on the single current-location resource; all three use the same REST path and differ
   * only in HTTP method.
   */
  public class CurrentLocation {

    public Insert insert(LatitudeCurrentlocationResourceJson content) {
      return new Insert(content);
    }

    public Get get() {
      return new Get();
    }

    public Delete delete() {
      return new Delete();
    }

    public class Insert extends RemoteRequest {
      private static final String REST_PATH = "currentLocation";
      private LatitudeCurrentlocationResourceJson content;

      private Insert(LatitudeCurrentlocationResourceJson content) {
        this.content = content;
      }

      /**
       * Posts the model, parses the reply into the same type and attaches the response headers to
       * the parsed object.
       */
      public LatitudeCurrentlocationResourceJson execute() throws IOException {
        HttpResponse response = executeUnparsed();
        LatitudeCurrentlocationResourceJson responseContent =
            self.jsonParser.parse(response, LatitudeCurrentlocationResourceJson.class);
        responseContent.responseHeaders = response.headers;
        return responseContent;
      }

      public HttpResponse executeUnparsed() throws IOException {
        // POST with the stored model as the JSON body.
        return super.execute(HttpMethod.POST, REST_PATH, content);
      }
    }

    public class Get extends RemoteRequest {
      private static final String REST_PATH = "currentLocation";

      /**
       * Sent as the granularity parameter of the GET.
       */
      @Key public String granularity;

      private Get() {
      }

      public LatitudeCurrentlocationResourceJson execute() throws IOException {
        HttpResponse response = executeUnparsed();
        LatitudeCurrentlocationResourceJson responseContent =
            self.jsonParser.parse(response, LatitudeCurrentlocationResourceJson.class);
        responseContent.responseHeaders = response.headers;
        return responseContent;
      }

      public HttpResponse executeUnparsed() throws IOException {
        return super.execute(HttpMethod.GET, REST_PATH);
      }
    }

    public class Delete extends RemoteRequest {
      private static final String REST_PATH = "currentLocation";

      private Delete() {
      }

      /**
       * No model is returned; ignore() discards the response body.
       */
      public void execute() throws IOException {
        HttpResponse response = executeUnparsed();
        response.ignore();
      }

      public HttpResponse executeUnparsed() throws IOException {
        return super.execute(HttpMethod.DELETE, REST_PATH);
      }
    }
  }

  /**
   * Requests on location history entries: get and delete address one entry by id, insert posts a
   * new entry, and list returns a feed narrowed by the List fields.
   */
  public class Location {

    public Insert insert(com.google.api.services.latitude.model.Location content) {
      return new Insert(content);
    }

    public Get get(String locationId) {
      return new Get(locationId);
    }

    public List list() {
      return new List();
    }

    public Delete delete(String locationId) {
      return new Delete(locationId);
    }

    public class Insert extends RemoteRequest {
      private static final String REST_PATH = "location";
      private com.google.api.services.latitude.model.Location content;

      private Insert(com.google.api.services.latitude.model.Location content) {
        this.content = content;
      }

      /**
       * Parses the reply as a Location model and attaches the response headers.
       */
      public com.google.api.services.latitude.model.Location execute() throws IOException {
        HttpResponse response = executeUnparsed();
        com.google.api.services.latitude.model.Location responseContent =
            self.jsonParser.parse(response, com.google.api.services.latitude.model.Location.class);
        responseContent.responseHeaders = response.headers;
        return responseContent;
      }

      public HttpResponse executeUnparsed() throws IOException {
        return super.execute(HttpMethod.POST, REST_PATH, content);
      }
    }

    public class Get extends RemoteRequest {
      /**
       * The placeholder is expanded from the locationId field when the URL is built; for example,
       * id 42 turns the path into location/42.
       */
      private static final String REST_PATH = "location/{locationId}";

      @Key public String granularity;

      @Key("locationId") public String locationId;

      private Get(String locationId) {
        this.locationId = locationId;
      }

      public com.google.api.services.latitude.model.Location execute() throws IOException {
        HttpResponse response = executeUnparsed();
        com.google.api.services.latitude.model.Location responseContent =
            self.jsonParser.parse(response, com.google.api.services.latitude.model.Location.class);
        responseContent.responseHeaders = response.headers;
        return responseContent;
      }

      public HttpResponse executeUnparsed() throws IOException {
        return super.execute(HttpMethod.GET, REST_PATH);
      }
    }

    public class List extends RemoteRequest {
      private static final String REST_PATH = "location";

      @Key("granularity") public String granularity;

      /** Max number of locations to return. */
      @Key("max-results") public String maxResults;

      /** Maximum timestamp for a retrieved location, in milliseconds since epoch. */
      @Key("max-time") public String maxTime;

      /** Minimum timestamp for a retrieved location, in milliseconds since epoch. */
      @Key("min-time") public String minTime;

      private List() {
      }

      /**
       * Parses the reply as a LocationFeed and attaches the response headers.
       */
      public LocationFeed execute() throws IOException {
        HttpResponse response = executeUnparsed();
        LocationFeed responseContent = self.jsonParser.parse(response, LocationFeed.class);
        responseContent.responseHeaders = response.headers;
        return responseContent;
      }

      public HttpResponse executeUnparsed() throws IOException {
        return super.execute(HttpMethod.GET, REST_PATH);
      }
    }

    public class Delete extends RemoteRequest {
      /**
       * Same templated path as Get; the id field fills the placeholder.
       */
      private static final String REST_PATH = "location/{locationId}";

      @Key("locationId") public String locationId;

      private Delete(String locationId) {
        this.locationId = locationId;
      }

      /**
       * The reply body is discarded through ignore().
       */
      public void execute() throws IOException {
        HttpResponse response = executeUnparsed();
        response.ignore();
      }

      public HttpResponse executeUnparsed() throws IOException {
        return super.execute(HttpMethod.DELETE, REST_PATH);
      }
    }
  }
}
