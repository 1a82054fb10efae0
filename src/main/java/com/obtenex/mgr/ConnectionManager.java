/*
 * Builds and runs one HTTP GET or POST with Apache HttpClient and returns the response body as an
 * InputStream on status 200, or null otherwise. Callers add parameters and headers and then call
 * execute, which first checks NetworkReceiver's shared network-down flag and, if it is set,
 * broadcasts a request-timeout intent instead of connecting. executeRequest keeps the live request
 * and its entity in fields so that abort() can stop it, and records the status code, reason
 * phrase, full URL and target host for the getters. convertStreamToString turns the returned
 * stream into text and closes it.
 */
package com.obtenex.mgr;

import android.content.Context;
import android.util.Log;

import com.obtenex.data.Intents;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class ConnectionManager {
	private final String TAG = ConnectionManager.class.getSimpleName();

	private Context context = null;

	public enum Method {
		GET, POST;
	}

	private String url;
	private String fileName;
	private String requestURL;
	private HttpEntity entity;
	private HttpUriRequest request = null;
	private ArrayList<NameValuePair> params;
	private ArrayList<NameValuePair> headers;
	/**
	 * Used for both the connect timeout and the socket read timeout, so a stalled response can
	 * also wait this long once connected.
	 */
	private int connectionTimeoutMillis = 60 * 1000; // 60 sec
	/**
	 * Hold the status of the latest response received; they are not cleared when a new request
	 * starts.
	 */
	private int responseCode;
	private String message;
	private String currentHost;
	private String etagToken;

	public String getEtagToken() {
		return etagToken;
	}

	public String getRequestURL() {
		return requestURL;
	}

	public int getConnectionTimeoutMillis() {
		return connectionTimeoutMillis;
	}

	public void setConnectionTimeoutMillis(int connectionTimeoutMillis) {
		this.connectionTimeoutMillis = connectionTimeoutMillis;
	}

	public String getErrorMessage() {
		return message;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getCurrentHost() {
		return currentHost;
	}

	public ConnectionManager(String url, Context context) {
		// Delegates with an empty file name.
		this("", url, context);
	}

	public ConnectionManager(String fileName, String url, Context context) {
		this.fileName = fileName;
		this.url = url;
		this.context = context;

		// Both lists start empty and grow with each add; nothing clears them, so entries added
		// before one execute are sent again with every later one.
		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
	}

	public void addParam(String name, String value) {
		// Calls keep their order in the query string or form body, and duplicate names are kept
		// side by side, not replaced.
		params.add(new BasicNameValuePair(name, value));
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Meant to stop a running request. consumeContent drains any body so the connection can be
	 * released, and errors while draining are swallowed. Because the request is aborted, the failure
	 * path does not broadcast a timeout.
	 */
	public void abort() {
		if (request != null && !request.isAborted()) {
			request.abort();
			Log.d(TAG, "isAborted=" + request.isAborted());
			request = null;
		}
		if (entity != null) {
			try {
				entity.consumeContent();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			entity = null;
		}
	}

	public InputStream execute(final ConnectionManager.Method method)
			throws UnsupportedEncodingException {
		return execute(method, false);
	}

	public InputStream execute(final ConnectionManager.Method method,
			boolean skipError) throws UnsupportedEncodingException {
		// While the flag says the network is down, no request is made and null is returned, with
		// the timeout broadcast sent unless skipError is set.
		if (!NetworkReceiver.isNetworkDown()) {
			switch (method) {
			case GET: {
				// add parameters
				StringBuffer combinedParams = new StringBuffer();
				if (!params.isEmpty()) {
					// don't add extra "?" if it's already added
					if (!url.contains("?"))
						combinedParams.append("?");
					for (NameValuePair p : params) {
						// A GET parameter whose name or value is null is left out of the query
						// entirely.
						if (p.getName() != null && p.getValue() != null) {
							// Only the value is URL-encoded as UTF-8; the name goes into the URL
							// exactly as given.
							String paramString = p.getName() + "="
									+ URLEncoder.encode(p.getValue(), "UTF-8");
							// An "&" is needed once anything follows a "?": either this buffer
							// holds more than the lone "?" it may start with, or the URL already
							// has text after its own "?".
							if (combinedParams.length() > 1
									|| (url.contains("?") && url.indexOf("?") + 1 < url
											.length())) {
								combinedParams.append("&" + paramString);
							} else {
								combinedParams.append(paramString);
							}
						}
					}
				}

				// This local variable shadows the field; the field is set only inside
				// executeRequest.
				HttpGet request = new HttpGet(url + combinedParams);
				Log.i("", "url" + url + combinedParams);

				// add headers
				for (NameValuePair h : headers) {
					request.addHeader(h.getName(), h.getValue());
				}

				return executeRequest(request, skipError);
			}

			case POST: {
				HttpPost request = new HttpPost(url);

				// add headers
				for (NameValuePair h : headers) {
					request.addHeader(h.getName(), h.getValue());
				}

				// The form body is attached only when there are parameters, so a POST with none
				// has no entity.
				if (!params.isEmpty()) {
					request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				}

				return executeRequest(request, skipError);
			}
			}
		} else {
			if (!skipError) {
				Intents.SendRequestTimeout(context, true);
			}
		}
		// Reached only when the network is flagged down, because both switch cases return.
		return null;
	}

	private InputStream executeRequest(HttpUriRequest req, boolean skipError) {
		// Stored before the blocking execute call so that abort() can reach the request while it
		// runs.
		request = req;
		// For a GET, this includes the appended query string.
		requestURL = request.getURI().toString();

		// set timeout
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				connectionTimeoutMillis);
		HttpConnectionParams.setSoTimeout(httpParams, connectionTimeoutMillis);
		request.setParams(httpParams);

		// A new client is made for each call. It is shut down only on the failure path, because on
		// success the returned stream still reads from its connection.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();

		try {
			HttpResponse response = client.execute(request, httpContext);
			responseCode = response.getStatusLine().getStatusCode();
			message = response.getStatusLine().getReasonPhrase();
			Log.d(TAG, "responseCode=" + responseCode);
			Log.d(TAG, "message=" + message);

			// Kept in a field so that abort() can drain it later.
			entity = response.getEntity();

			// remember the host that actually served the request
			HttpHost currentHost = (HttpHost) httpContext
					.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
			this.currentHost = currentHost.toURI();
			Log.d(TAG, "currentHost=" + currentHost);

			// Only a 200 with a body returns a stream; any other status, such as 304 or 404, falls
			// through to cleanup and returns null.
			if (responseCode == HttpStatus.SC_OK && entity != null) {
				InputStream inStream = entity.getContent();

				Header contentEncoding = response
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					// The GZIPInputStream constructor reads the gzip header at once, so a
					// malformed body throws IOException here and takes the failure path.
					inStream = new GZIPInputStream(inStream);
				}

				return inStream;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 

		// timeout occur if not aborted and unhandled error
		// req, not the field, which abort() may clear from another thread meanwhile.
		if (responseCode != HttpStatus.SC_NOT_MODIFIED && !req.isAborted()) {
			// So a 404 or a connection error broadcasts the timeout unless skipError is set, while
			// a 304 or a request stopped by abort() never does.
			if (!skipError) {
				Intents.SendRequestTimeout(context, true);
			}
		}

		// Releases the connection of a request whose response is not handed back; it has no effect
		// if the request was already aborted.
		req.abort();

		client.getConnectionManager().closeExpiredConnections();
		client.getConnectionManager().shutdown();
		return null;
	}


	/**
	 * Joins the lines with "\n", always adding a trailing one, using the default charset. A read
	 * error returns null, not the part read so far. The stream is always closed.
	 */
	public String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine strips "\n" and "\r\n" alike, so "a\r\nb" becomes "a\nb\n".
				sb.append(line + "\n");
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
