/*
 * Base for HTTP transports that POST form data and read the reply as JSON. create picks the
 * subclass by SDK level, and requestJson calls the subclass's performRequest with an empty header
 * map. Subclasses store the body map in bodyParams and turn it into bytes through buildBody.
 * getEncoding supplies one UTF-8 charset to both the body encoding and the content-type header.
 */
package cn.m4399.recharge.util.http;

import android.os.Build;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.recharge.util.Logger;

public abstract class HttpStack {

	/**
	 * Holds the params of the latest performRequest on this instance; buildBody reads it, so its
	 * value belongs to whichever call set it last.
	 */
	Map<String, String> bodyParams;

	private Map<String, String> getBodyParams() {
		return bodyParams;
	}

	/**
	 * Picks the stack implementation by SDK level.
	 */
	public static HttpStack create() {

		// GINGERBREAD is API level 9; only older devices get HttpClientStack.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
			return new DefaultHttpStack();

		return new HttpClientStack();
	}

	public JSONObject requestJson(String url){
		// Null params make buildBody return null, so this sends a POST with no body.
		return requestJson(url, null);
	}

	/**
	 * Returns null unless a response arrives with status 200 and a body that parses as a JSON
	 * object. A non-200 status is logged with its code; I/O, parse and JSON errors are printed and
	 * swallowed.
	 */
	public JSONObject requestJson(String url, Map<String, String> bodyParams) {
		JSONObject data = null;
		try {
			HttpResponse httpResponse = performRequest(url, new HashMap<String, String>(), bodyParams);
			if (httpResponse != null) {
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String result = EntityUtils.toString(httpEntity);
					data = new JSONObject(result);
				} else {
					Logger.info("HttpStack", "Http request error with statusCode: "
							+ statusCode);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public abstract HttpResponse performRequest(String url,
			Map<String, String> headers, Map<String, String> bodyParams)
			throws IOException;

	/**
	 * Yields "application/x-www-form-urlencoded; charset=UTF-8".
	 */
	String getContentType() {
		return "application/x-www-form-urlencoded; charset=" + getEncoding();
	}

	/**
	 * bodyParams encode into UTF-8
	 */
	protected byte[] buildBody() {
		Map<String, String> params = getBodyParams();
		// A null or empty map yields null rather than an empty array.
		if (params != null && params.size() > 0) {
			return encodeForm(params, getEncoding());
		}
		return null;
	}

	/**
	 * URL-encodes each key and value and joins them as key=value pairs, each followed by '&', so
	 * the result ends with '&'. For example {a=1, b="x y"} gives "a=1&b=x+y&", in the map's
	 * iteration order.
	 */
	private byte[] encodeForm(Map<String, String> params,
			String paramsEncoding) {
		StringBuilder encodedParams = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				encodedParams.append(URLEncoder.encode(entry.getKey(),
						paramsEncoding));
				encodedParams.append('=');
				encodedParams.append(URLEncoder.encode(entry.getValue(),
						paramsEncoding));
				encodedParams.append('&');
			}
			return encodedParams.toString().getBytes(paramsEncoding);
		} catch (UnsupportedEncodingException uee) {
			// An unknown charset becomes an unchecked RuntimeException, so callers need not catch
			// it.
			throw new RuntimeException("Encoding not supported: "
					+ paramsEncoding, uee);
		}
	}

	private String getEncoding() {
		return "UTF-8";
	}
}
