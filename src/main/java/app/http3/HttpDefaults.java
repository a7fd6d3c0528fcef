package app.http3;

import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.EnglishReasonPhraseCatalog;

public final class HttpDefaults extends DefaultHttpResponseFactory {
	public static final HttpDefaults instance = new HttpDefaults();
	public final EnglishReasonPhraseCatalog phraseCatalog;

	/**
	 * Every instance shares the single EnglishReasonPhraseCatalog.INSTANCE as its phraseCatalog rather than
	 * building its own.
	 */
	public HttpDefaults() {
		this.phraseCatalog = EnglishReasonPhraseCatalog.INSTANCE;
	}
}
