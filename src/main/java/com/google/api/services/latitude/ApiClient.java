package com.google.api.services.latitude;

import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.googleapis.MethodOverride;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;
import com.google.api.client.googleapis.json.JsonCContent;
import com.google.api.client.googleapis.json.JsonCParser;
import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.http.json.JsonHttpParser;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;

/**
 * Service definition for Latitude (v1).
 *
 * <p>
 * The Latitude API.
 * </p>
 *
 */
class ApiClient {

  /** The HTTP request factory. */
  final HttpRequestFactory requestFactory;

  /** The shared context for all JSON objects. */
  final JsonFactory jsonFactory;

  /** The shared parser for all JSON payloads. */
  final JsonHttpParser jsonParser;

  /** The base server URL. */
  public String baseServer;

  /** The base API path. */
  public String basePath;

  /** The API key. */
  public String apiKey;

  /** Whether or not to pretty-print output ({@code null} to leave it unset). */
  public Boolean prettyPrint = null;

  /** The access token for the user */
  private String accessToken;

  /** The application name to be sent in the User-Agent header of requests. */
  private String userAgent;

  /** Override for the HTTP method for the request. */
  private final MethodOverride methodOverride = new MethodOverride();

  /**
   * @param baseServer The base server URL
   * @param basePath The base API path
   * @param transport The HTTP transport
   * @param httpRequestInitializer The HTTP request initializer or {@code null} for none
   * @param jsonFactory The JSON factory
   */
  protected ApiClient(String baseServer, String basePath, HttpTransport transport,
      HttpRequestInitializer httpRequestInitializer, JsonFactory jsonFactory) {
    // The request factory and the JSON-C parser are built once here and shared by every request.
    this.baseServer = baseServer;
    this.basePath = basePath;
    this.jsonFactory = jsonFactory;
    this.jsonParser = new JsonCParser();
    this.jsonParser.jsonFactory = jsonFactory;
    this.requestFactory = transport.createRequestFactory(httpRequestInitializer);
  }


  /**
   * Sets the access token for the user.
   *
   * @deprecated
   */
  @Deprecated
  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  /**
   * Requests to send in the User-Agent header.
   */
  public void setApplicationName(String userAgent) {
    this.userAgent =  userAgent;
  }

  /**
   * Builds the request URL from the base server, base path and rest path. The request's keyed
   * fields supply the query parameters and fill the "{...}" path templates. The API key is
   * attached, and the response is always asked for as JSON.
   */
  HttpRequest buildHttpRequest(
      HttpMethod method, String restPath, Latitude.RemoteRequest remoteRequest) throws IOException {
    GoogleUrl url = GoogleUrl.create(baseServer + basePath, restPath, remoteRequest);
    url.key = apiKey;
    url.alt = "json";
    url.prettyprint = prettyPrint;
    HttpRequest httpRequest = requestFactory.buildRequest(method, url, null);
    // The User-Agent header is changed only when an application name has been set.
    if (userAgent != null) {
      httpRequest.headers.userAgent = userAgent;
    }
    // Runs after the request is built, because it may rewrite the method into an override header.
    methodOverride.intercept(httpRequest);
    // An authorization header is added only when a token has been set.
    if (accessToken != null) {
      GoogleAccessProtectedResource accessProtectedResource =
        new GoogleAccessProtectedResource(accessToken);
      accessProtectedResource.intercept(httpRequest);
    }
    return httpRequest;
  }

  /**
   * Wraps the payload as JSON-C content, using the shared JSON factory.
   */
  JsonHttpContent createSerializer(Object data) {
    JsonCContent result = new JsonCContent();
    result.jsonFactory = jsonFactory;
    result.data = data;
    return result;
  }
}
