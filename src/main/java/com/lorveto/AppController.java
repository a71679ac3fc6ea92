package com.lorveto;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;

/**
 * The application: one Volley request queue for every screen.
 */
public class AppController extends Application {

	private static AppController mInstance;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		getRequestQueue().add(req);
	}

	/**
	 * Logout: removes everything the app has stored (databases, preferences with the saved cart,
	 * files and cache), leaving only the installed libraries.
	 */
	public void clearApplicationData() {
		File appDir = new File(getApplicationInfo().dataDir);
		File prefsDir = new File(appDir, "shared_prefs");
		String[] prefs = prefsDir.list();
		if (prefs != null) {
			for (String pref : prefs) {
				// the preferences are cached in memory too
				SharedPreferences sp = getSharedPreferences(pref.replace(".xml", ""), MODE_PRIVATE);
				sp.edit().clear().commit();
			}
		}
		String[] children = appDir.list();
		if (children != null) {
			for (String child : children) {
				if (!child.equals("lib")) {
					deleteDir(new File(appDir, child));
				}
			}
		}
	}

	private static void deleteDir(File dir) {
		String[] children = dir.list();
		if (children != null) {
			for (String child : children) {
				deleteDir(new File(dir, child));
			}
		}
		dir.delete();
	}
}
