/*
 * Adds a uuid query parameter, taken from DxContext's uid, to the original URI of each outgoing
 * HTTP request before it is sent.
 */
package unnamed;

import android.content.Context;

import com.google.inject.Inject;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.utils.DxLog;

import java.net.URI;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;

public class UuidRequestInterceptor implements HttpRequestInterceptor{
	
	private Context context;
	
	@Inject
	public UuidRequestInterceptor(Context context) {
		this.context = context;
	}

	@Override
	public void process(HttpRequest request, HttpContext httpContext) {
		try {
			// Any exception is caught and printed. A failure before setURI, such as a failed cast
			// or a malformed URI, leaves the request unchanged.
			RequestWrapper httpRequest = (RequestWrapper)request;
			String uri = httpRequest.getOriginal().getRequestLine().getUri();
			// Appends with "?" when the original URI has no query string, otherwise with "&".
			uri = uri + (uri.indexOf('?') < 0 ? "?" : "&") + "uuid=" +DxContext.getInstance().getUid();
			// With uid 5, "/a" becomes "/a?uuid=5" and "/a?x=1" becomes "/a?x=1&uuid=5".
			httpRequest.setURI(URI.create(uri ));
			DxLog.logForObject(this, "process  url : " + uri + ", getMethod : " + httpRequest.getMethod() + ", uuid : " +DxContext.getInstance().getUid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
