package app.http3;

import com.elvalio.http.HttpComponent;

public final class HttpDefaults implements HttpComponent {
	public static final HttpDefaults instance = new HttpDefaults();
	public final HttpConnectionParams holder;

	/**
	 * Every instance shares the single HttpConnectionParams.INSTANCE as its holder rather than
	 * building its own.
	 */
	public HttpDefaults() {
		HttpConnectionParams params = HttpConnectionParams.INSTANCE;
		this.holder = params;
	}
}
