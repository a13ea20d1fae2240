/*
 * Gathers static helpers for the app's content: hieroglyph pairs cached from the database on first
 * use, BaZi animal names taken from resource arrays, color formatting, and license handling.
 * Activation builds a GET request carrying the app id and device id with Basic credentials. It
 * hands that request to a background task, which writes the response body to a license file in the
 * cache directory and reports the HTTP status to the caller on the UI thread. isActivated later
 * reads that same file. The paths and arrays are read through Application.context() when the class
 * loads, so that context must already exist.
 */
package ru.elsatec.tsa2016lite.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.util.zip.GZIPInputStream;

import mediarium.app.AppGlobals;
import mediarium.app.Application;
import mediarium.crypto.ContentUtils;
import mediarium.utils.LogUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elsatec.tsa2016lite.R;

//TODO: try to optimize code, make more readable and understandable

public final class ContentManager {
	// Database settings
	private static final String TAG = ContentManager.class.getSimpleName();

	/**
	 * Resolves to the databases folder inside the app's data directory; this and DB_NAME are
	 * computed once, at class load.
	 */
	public static final String DB_PATH = String.format("%s/databases/", Application.context().getApplicationInfo().dataDir);
	public static final String DB_NAME = Application.context().getPackageName() + ".sqlite";
	
	public static final String TABLE_CITIES_DATA = "cities_data";
	public static final String TABLE_CITIES = "cities"; 
	public static final String AUTOCOMPLETE_DB_NAME = "autocomplete_db.sqlite";
	
	/**
	 * Both arrays are indexed by disizhi minus 11, so each needs at least twelve entries to cover
	 * codes 11 to 22.
	 */
	private static final String[] ARR_BAZI_ANIMALS_PLUS = Application.context().getResources().getStringArray(R.array.bazi_animals_plus);
	private static final String[] ARR_BAZI_ANIMALS_MINUS = Application.context().getResources().getStringArray(R.array.bazi_animals_minus);
	
	/**
	 * Filled on the first getHieroglyphPair call and then reused; nothing in this class clears or
	 * refreshes it.
	 */
	private static SparseArray<Pair<String, Integer>> mHieroglyphs;
	
	// Period settings
	public static final int PERIOD_YEAR = 2016;
	
	// License settings
	private static final String LICENSE_PATH = Application.context().getCacheDir().getAbsolutePath();
	/**
	 * downloadLicense writes this file and isActivated reads it.
	 */
	private static final String LICENSE_NAME = Application.context().getPackageName() + ".license";
	
	private static String URL_LANDING_PAGE = "http://www.vendor.example/shop/item/%s";
	
	private static String URL_GET_LICENSE = "http://lic.vendor.example/activate.php";
	private static String URL_PARAM_IMEISV = "imei=%s";
	private static String URL_PARAM_APP_ID = "id=%s";
	/**
	 * With PERIOD_YEAR at 2016 this gives ATL2016.
	 */
	private static String URL_VALUE_APP_ID = String.format("ATL%d", PERIOD_YEAR);
	
	private static String APP_ID = "103";
	
	/**
	 * Fallback status returned when no HTTP status line is obtained or the task receives no
	 * request.
	 */
	public static int HTTP_ERROR_CODE = 424;
	
	private ContentManager() {
	}
	
	/**
	 * SparseArray.get returns null for an id that is not in the cached map, so callers may receive
	 * null.
	 */
	public static Pair<String, Integer> getHieroglyphPair(int id) {
		if (mHieroglyphs == null) {
			mHieroglyphs = Database.instance().fetchAllHieroglyphs();
		}
		
		return mHieroglyphs.get(id);
	}
	
	public static String getBaZiAnimalsPlus(int disizhi) {
		String result = null;
		
		// Codes outside 11..22 give null instead of an index error; for example, 11 maps to index
		// 0 and 22 to index 11.
		if (disizhi >= 11 && disizhi <= 22) {
			result = ARR_BAZI_ANIMALS_PLUS[disizhi - 11];
		}
				
		return result;
	}
	
	public static String getBaZiAnimalsMinus(int disizhi) {
		String result = null;
		
		if (disizhi >= 11 && disizhi <= 22) {
			result = ARR_BAZI_ANIMALS_MINUS[disizhi - 11];
		}
				
		return result;
	}
	
	/**
	 * The argument is a color resource id, not a color value; the alpha byte is masked off, so an
	 * opaque red 0xFFFF0000 becomes #FF0000.
	 */
	public static String colorToString(int color) {
		color = Application.context().getResources().getColor(color);
		return String.format("#%06X", (0xffffff & color));
	} 
	
	
	public static void redirectToWebsite(Context context) {
		// APP_ID fills the path, and the device id is added as the only query parameter.
		String landingURL = String.format(URL_LANDING_PAGE, APP_ID);
		String devidedURL = new StringBuilder(landingURL).append('?')
				.append(String.format(URL_PARAM_IMEISV, AppGlobals.getDeviceId(context)))
				.toString();
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(devidedURL));
		context.startActivity(intent);
	}
	
	public static boolean isActivated() {
        boolean result = false;
        
        File licFile = new File(LICENSE_PATH, LICENSE_NAME);
        // A missing file means not activated; read errors are logged and also leave the result
        // false.
        if (licFile.exists()) {
        	InputStream in = null;
        	
			try {
				in = new FileInputStream(licFile);
				
				// The text handed to the decoder has CRLF after every line, including the last.
				String licStream = convertStreamToString(in);
	            if (licStream != null) {            	
	            	// Activation counts only when ContentUtils turns the file text into a
	            	// non-empty string.
	            	if (!TextUtils.isEmpty(ContentUtils.getAsString(Application.context(), licStream))) {
	            		result = true;
	            	}
	            }
				
			} catch (FileNotFoundException e) {
				LogUtils.w(TAG, e);
			} catch (IOException e) {
				LogUtils.w(TAG, e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						LogUtils.w(TAG, e);
					}
				}
			}
        }
        
        return result;
	}
	
	public static void activateApplication(Context context, String login, String password, final OnDownloadFinished delegate) {
		// The query becomes id=ATL2016&imei= followed by the device id.
		String devidedURL = new StringBuilder(URL_GET_LICENSE).append('?')
				.append(String.format(URL_PARAM_APP_ID, URL_VALUE_APP_ID)).append('&')
				.append(String.format(URL_PARAM_IMEISV, AppGlobals.getDeviceId(context)))
				.toString();
        
		try {
			// Credentials are joined as login:password and Base64 encoded without line wraps for
			// the Basic scheme.
			String auth = new StringBuilder(String.valueOf(login)).append(":").append(password).toString();
			
			HttpGet request = new HttpGet(new URI(devidedURL));
        	request.setHeader("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
        	
        	// The wrapper forwards the status only when a delegate was given, so passing null is
        	// allowed.
        	new DownloadFilesTask(context, new OnDownloadFinished() {
        				@Override
        				public void onDownloadFinished(Integer statusCode) {
        					if (delegate != null) {
        						delegate.onDownloadFinished(statusCode);
        					}
        				}
        			}).execute(request);
			
		} catch (Exception e) {
			// If building the URI or request throws, no task starts and the delegate is never
			// called.
			LogUtils.w(TAG, e);
		}
	}
	
    /**
     * Reads line by line and appends CRLF after each line; empty input gives an empty string. The
     * stream is not closed here, so the caller must close it.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
          sb.append(line).append("\r\n");
        }
        
        return sb.toString();
    }
	
	private static int downloadLicense(Context context, HttpUriRequest request) {
		DefaultHttpClient client = new DefaultHttpClient();
		
		// Stays at the fallback if execute throws before a status line is read.
		Integer statusCode = HTTP_ERROR_CODE;
		
		InputStream inStream = null;
		OutputStream outStream = null;
		InputStream inGZIPWrapperStream = null;
		try {
			HttpResponse response = client.execute(request);

			HttpEntity entity = response.getEntity();
			statusCode = response.getStatusLine().getStatusCode();
			
			// Any non-200 status, or a 200 without a body, aborts the request and writes no file,
			// but the status is still returned.
			if (entity != null && statusCode == 200) {
				byte[] streamBuffer = new byte[1024];
				
				File file = new File(LICENSE_PATH, LICENSE_NAME);
				
				Header contentType = entity.getContentType();
				Header contentEncoding = entity.getContentEncoding();
				inStream = entity.getContent();
				// Opening the output stream truncates any earlier license file before the body is
				// copied.
				outStream = new FileOutputStream(file);
				
				int bytesRead = 0;
				// gzip-compressed responses are unpacked before being stored
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")
						|| (contentType != null && contentType.getValue().equalsIgnoreCase("application/x-gzip"))) {					
					inGZIPWrapperStream = new GZIPInputStream(new BufferedInputStream(inStream));
					// read returns -1 at the end of the stream, which ends the loop.
					while ((bytesRead = inGZIPWrapperStream.read(streamBuffer)) > 0) {
						outStream.write(streamBuffer, 0, bytesRead);
					}
				} else {
					while ((bytesRead = inStream.read(streamBuffer)) > 0) {
						outStream.write(streamBuffer, 0, bytesRead);
					}
				}
			} else {
				request.abort();
			}
		} catch (Exception e) {
			LogUtils.w(TAG, e);
		} finally {
			// The output is flushed and closed first, then the gzip wrapper, then the raw entity
			// stream; each close failure is only logged.
			if (outStream != null) {
				try {
					outStream.flush();
					outStream.close();
				} catch (IOException e) {
					LogUtils.w(TAG, e);
				}
			}
			if (inGZIPWrapperStream != null) {
				try {
					inGZIPWrapperStream.close();
				} catch (IOException e) {
					LogUtils.w(TAG, e);
				}
			}
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					LogUtils.w(TAG, e);
				}
			}
			
			// A new client is created on every call, so its connection manager is shut down here
			// each time.
			client.getConnectionManager().shutdown();
		}
		
		return statusCode;		
	}
	
	/**
	 * Shows a non-cancelable progress dialog while downloadLicense runs off the UI thread. The
	 * given context must be able to host a dialog.
	 */
	private static class DownloadFilesTask extends AsyncTask<HttpUriRequest, Void, Integer> {
		private ProgressDialog mDialog;
		
		private final OnDownloadFinished mDelegate;		
		private final Context mContext;
				
        public DownloadFilesTask(Context context, OnDownloadFinished delegate) {
        	mContext = context;
            mDelegate = delegate;
        }

        @Override
        protected void onPreExecute() {
        	mDialog = new ProgressDialog(mContext);
			mDialog.setMessage(mContext.getResources().getString(R.string.activate_in_progress));
			mDialog.setIndeterminate(true);
			mDialog.setCancelable(false);
			mDialog.show();
        }
		
		@Override
		protected Integer doInBackground(HttpUriRequest... params) {
			int result = HTTP_ERROR_CODE;
			if (params.length > 0) {
				// Uses the application context for the download, while mContext serves only the
				// dialog.
				result = downloadLicense(Application.context(), params[0]);
			}
			
			return result;
		}
		
		@Override
        protected void onPostExecute(Integer result) {
			// Runs on the UI thread; the dialog is closed before the delegate receives the status.
			mDialog.dismiss();
			if (mDelegate != null) {
            	mDelegate.onDownloadFinished(result);
			}
        }
	}
	
	/**
	 * Receives the HTTP status code, or HTTP_ERROR_CODE when no status was obtained.
	 */
	public static interface OnDownloadFinished {
        void onDownloadFinished(Integer result);
    }
}
