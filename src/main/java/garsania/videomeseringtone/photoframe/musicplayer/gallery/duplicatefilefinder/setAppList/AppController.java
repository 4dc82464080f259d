/*
 * Application subclass that stores itself in a static field and, on first use, creates one Volley
 * request queue for the whole process.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.setAppList;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import android.app.Application;
import android.text.TextUtils;

public class AppController extends Application {

	public static final String TAG = "AppController";

	private RequestQueue requestQueue;
	private static AppController instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this has run.
		instance = this;
	}

	public static synchronized AppController getInstance() {
		return instance;
	}

	private RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// Built from the application context, so the queue is not tied to any activity.
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public final <T> void addToRequestQueue(Request<T> req, String tag) {
		// An empty or null tag falls back to TAG.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

}
