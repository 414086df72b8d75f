package source;

import android.net.Uri;

/**
 * A request for the content at a uri.
 */
public final class UriRequest {

	public final Uri uri;

	public UriRequest(Uri uri) {
		this.uri = uri;
	}
}
