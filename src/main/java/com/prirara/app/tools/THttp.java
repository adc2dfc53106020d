/*
 * Wraps the loopj HTTP library for the app's server calls: relative paths get BASE_URL in front,
 * every request gets an "ident" parameter from the static uid, and JSON answers go to
 * TResponseHandler subclasses. The plain get/post/put/delete methods use a SyncHttpClient, while
 * the async* ones use the shared AsyncHttpClient. Each public method leads into an underscore
 * helper that adds the common parameters and picks the client. Delete sends no body, so its
 * parameters become a query string through getFullURL.
 */
package com.prirara.app.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class THttp {

	/**
	 * Relative paths are appended to this as they are, so they need their own leading slash, e.g.
	 * "/HomePagePlay.php".
	 */
	public static final String BASE_URL = "http://www.live-app.example/mobile";
	public static final String BASE_URL1 = "http://106.ihuyi.cn/webservice/sms.php?method=Submit";
	// each request gets its own context over the client's (its cookie store stays shared), so requests
	// sent at once don't read each other's connection from one context
	private static AsyncHttpClient asyncClient = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client,
				HttpContext httpContext, HttpUriRequest uriRequest, String contentType,
				ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext),
					uriRequest, contentType, responseHandler, context);
		}
	};
	/**
	 * Runs each request on the calling thread, so the handler callbacks have run by the time
	 * get/post/put/delete return.
	 */
	private static SyncHttpClient syncClient = new SyncHttpClient();
	/**
	 * Sent as "ident" with every request unless it equals 1; it starts at 0, so until it is
	 * assigned, requests carry ident=0.
	 */
	public static int uid = 0;

	public static String getFullURL(String url, HashMap<String, String> params) {
		return getFullURL(url, new TRequestParams(params));
	}

	/**
	 * Appends every string parameter as key=value& with the value UTF-8 form-encoded, a null value
	 * sent empty and a trailing '&' left in place; object-valued parameters are not read. Order
	 * follows ConcurrentHashMap iteration, not insertion. Example: "/x" with {q: "a b"} gives
	 * BASE_URL + "/x?q=a+b&".
	 */
	public static String getFullURL(String url, TRequestParams r_params) {
		String absoluteUrl = getAbsoluteUrl(url);
		StringBuilder strUrl_get = new StringBuilder();
		strUrl_get.append(absoluteUrl);
		if (absoluteUrl.indexOf("?") < 0)
			strUrl_get.append("?");
		ConcurrentHashMap<String, String> params = r_params.getUrlParams();
		Iterator<String> iter = params.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			String val = params.get(key);
			if (val == null) val = "";
			try {
				val = URLEncoder.encode(val, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			strUrl_get.append(key + "=" + val + "&");
		}
		return strUrl_get.toString();
	}

	/**
	 * Any URL starting with "http" (which covers "https") is returned unchanged, as is null.
	 * Running it twice gives the same result, which is why the public methods and the helpers can
	 * both call it.
	 */
	public static String getAbsoluteUrl(String url) {
		if (url != null && !url.startsWith("http") && !url.startsWith("https"))
			return BASE_URL + url;
		return url;
	}

	public static void get(String url, TRequestParams params,
			TResponseHandler responseHandler) {
		_get(false, getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, TRequestParams params,
			TResponseHandler responseHandler) {
		_post(false, getAbsoluteUrl(url), params, responseHandler);
	}

	public static void put(String url, TRequestParams params,
			TResponseHandler responseHandler) {
		_put(false, getAbsoluteUrl(url), params, responseHandler);
	}

	public static void delete(String url, TRequestParams params,
			TResponseHandler responseHandler) {
		_delete(false, getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * Returns at once; the shared asyncClient calls the handler later.
	 */
	public static void asyncGet(String url, TRequestParams params,
			TResponseHandler responseHandler) {
		_get(true, getAbsoluteUrl(url), params, responseHandler);
	}

	public static void asyncPost(String url, TRequestParams params,
			TResponseHandler responseHandler) {
		_post(true, getAbsoluteUrl(url), params, responseHandler);
	}

	public static void asyncPut(String url, TRequestParams params,
			TResponseHandler responseHandler) {
		_put(true, getAbsoluteUrl(url), params, responseHandler);
	}

	public static void asyncDelete(String url, TRequestParams params,
			TResponseHandler responseHandler) {
		_delete(true, getAbsoluteUrl(url), params, responseHandler);
	}

	protected static void _get(boolean is_async, String url,
			TRequestParams params, TResponseHandler responseHandler) {
		// Adds "ident" to the caller's own params object, so params must not be null, and a reused
		// object already carries it.
		setCommonParams(params);
		AsyncHttpClient client = is_async ? asyncClient : syncClient;
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	protected static void _post(boolean is_async, String url,
			TRequestParams params, TResponseHandler responseHandler) {
		setCommonParams(params);
		AsyncHttpClient client = is_async ? asyncClient : syncClient;
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	protected static void _put(boolean is_async, String url,
			TRequestParams params, TResponseHandler responseHandler) {
		setCommonParams(params);
		AsyncHttpClient client = is_async ? asyncClient : syncClient;
		client.put(getAbsoluteUrl(url), params, responseHandler);
	}

	protected static void _delete(boolean is_async, String url,
			TRequestParams params, TResponseHandler responseHandler) {
		setCommonParams(params);
		// ident is added before the URL is built, so it goes into the query string with the other
		// parameters.
		String fullURL = getFullURL(url, params);
		AsyncHttpClient client = is_async ? asyncClient : syncClient;
		client.delete(getAbsoluteUrl(fullURL), responseHandler);
	}

	protected static void setCommonParams(TRequestParams params) {
		if (uid != 1) {
			params.put("ident", uid);
		}
	}

	public static class TRequestParams extends RequestParams {
		public TRequestParams() {
			super();
		}

		public TRequestParams(Map<String, String> source) {
			super(source);
		}

		public TRequestParams(String key, String value) {
			super(key, value);
		}

		public TRequestParams(Object... keysAndValues) {
			super(keysAndValues);
		}

		/**
		 * Both getters return the RequestParams fields themselves, so changes made through them
		 * alter these parameters.
		 */
		public ConcurrentHashMap<String, Object> getUrlParamsWithObjects() {
			return urlParamsWithObjects;
		}

		public ConcurrentHashMap<String, String> getUrlParams() {
			return urlParams;
		}
	}

	/**
	 * JSON handler whose three failure overloads each run the parent's handling and then
	 * commonFailure; the success overloads and parseResponse only pass through.
	 */
	public static class TResponseHandler extends JsonHttpResponseHandler {

		public TResponseHandler() {
			super();
		}

		public TResponseHandler(String encoding) {
			super(encoding);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONArray response) {
			super.onSuccess(statusCode, headers, response);

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			commonFailure(statusCode, headers, throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			commonFailure(statusCode, headers, throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			commonFailure(statusCode, headers, throwable);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			super.onSuccess(statusCode, headers, responseString);
		}

		@Override
		protected Object parseResponse(byte[] responseBody) throws JSONException {
			return super.parseResponse(responseBody);
		}

		/**
		 * Hook reached by every failure overload; here it has no visible effect, and subclasses
		 * such as TSaveHandler add behaviour by overriding it.
		 */
		public void commonFailure(int statusCode, Header[] headers,
				Throwable throwable) {
			if (throwable instanceof IOException) {
				IOException e = (IOException) throwable;
			}
		}
	}

	/**
	 * For a screen that saves an edit: once the server answers success, the screen hands back its
	 * result and closes; a failure, or any other answer, is told and the screen stays.
	 */
	public static class TSaveHandler extends TResponseHandler {
		private final Activity activity;
		private final int resultCode;
		private final Intent result;

		public TSaveHandler(Activity activity, int resultCode, Intent result) {
			this.activity = activity;
			this.resultCode = resultCode;
			this.result = result;
		}

		/**
		 * Only the exact state "success" closes the screen. Any other state, including a missing
		 * one (optString gives ""), goes to commonFailure with a null throwable, so the user sees
		 * the same message as for a network failure.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			if ("success".equals(response.optString("state"))) {
				activity.setResult(resultCode, result);
				activity.finish();
			} else {
				commonFailure(statusCode, headers, null);
			}
		}

		@Override
		public void commonFailure(int statusCode, Header[] headers, Throwable throwable) {
			super.commonFailure(statusCode, headers, throwable);
			Toast.makeText(activity, "网络错误，连接异常!", Toast.LENGTH_SHORT).show();
		}
	}
}
