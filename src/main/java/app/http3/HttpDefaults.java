package app.http3;

import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.EnglishReasonPhraseCatalog;

public final class HttpDefaults extends DefaultHttpResponseFactory {
	public static final HttpDefaults instance = new HttpDefaults();
	public final EnglishReasonPhraseCatalog holder;

	/**
	 * Every instance shares the single EnglishReasonPhraseCatalog.INSTANCE as its holder rather than
	 * building its own.
	 */
	public HttpDefaults() {
		EnglishReasonPhraseCatalog params = EnglishReasonPhraseCatalog.INSTANCE;
		this.holder = params;
	}
}
