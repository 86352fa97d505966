/*
 * Sends every request as a form-encoded POST through one AndroidHttpClient shared by all instances;
 * HttpStack.create returns this class below Gingerbread. performRequest first stores the body map
 * in the inherited bodyParams field, then builds the POST, whose attachBody encodes that field
 * through buildBody. It then applies the caller's headers and the timeouts, and executes the
 * request.
 */
package cn.m4399.recharge.util.http;

import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * An {@link HttpStack} based on {@link HttpClient}.
 */
public class HttpClientStack extends HttpStack {

	private static final HttpClient mClient = AndroidHttpClient.newInstance("volley/0");

	HttpClientStack() {
	}

	/**
	 * setHeader replaces any header of the same name, so a caller's "Content-Type" entry overrides
	 * the one createRequest added instead of sending two.
	 */
	private static void setHeaders(HttpUriRequest httpRequest,
			Map<String, String> additionalHeaders) {
		 
		for (String key : additionalHeaders.keySet()) {
			httpRequest.setHeader(key, additionalHeaders.get(key));
		}
	}

	private HttpUriRequest createRequest(String url) {
		HttpPost httprequest = new HttpPost(url);
		httprequest.addHeader("Content-Type", getContentType());
		attachBody(httprequest);
		return httprequest;
	}

	@Override
	public HttpResponse performRequest(String url, Map<String, String> headers,
			Map<String, String> bodyParams) throws IOException {
		// Must come before createRequest, because attachBody reads this field through buildBody.
		this.bodyParams = bodyParams;
		HttpUriRequest httpRequest = createRequest(url);
		setHeaders(httpRequest, headers);
		HttpParams httpParameters = httpRequest.getParams();
		// Connection timeout 5000 ms and socket read timeout 8000 ms, set on this request's own
		// params.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 8000);

		return mClient.execute(httpRequest);
	}

	private void attachBody( HttpEntityEnclosingRequestBase request) {

		byte[] body = buildBody();
		// With null or empty params buildBody gives null, and the POST goes out with no entity.
		if (body != null)
			request.setEntity(new ByteArrayEntity(body));
	}

}
