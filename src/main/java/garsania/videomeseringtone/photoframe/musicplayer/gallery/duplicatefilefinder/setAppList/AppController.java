package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.setAppList;

import http.HttpQueue;
import http.HttpRequest;

import httptools.HttpQueueFactory;

import android.app.Application;
import android.text.TextUtils;

/**
 * Application subclass kept as a singleton. getInstance returns null until onCreate has run.
 */
public class AppController extends Application {

	public static final String TAG = "AppController";

	private HttpQueue requestQueue;
	private static AppController instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static synchronized AppController getInstance() {
		return instance;
	}

	/**
	 * The queue is created on the first request and reused after that.
	 */
	private HttpQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = HttpQueueFactory.create(getApplicationContext());
		}
		return requestQueue;
	}

	public final <T> void addToRequestQueue(HttpRequest<T> req, String tag) {
		// A null or empty tag falls back to TAG.
		req.tag = TextUtils.isEmpty(tag) ? TAG : tag;
		getRequestQueue().add(req);
	}

}
