/*
 * Gives read-only access to a SQLite database shipped as an app asset. On first open, the asset is
 * copied to DB_PATH plus the database name and then opened read-only into mDB. The copy is judged
 * present when that path opens as a database. factory builds the helper and opens it at once.
 * Subclasses change only how the asset becomes the local file, by overriding _copyDatabase.
 */
package ru.elsatec.tsa2016lite.content;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hook to access pre-loaded database.
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	protected final Context mContext;
	/**
	 * Path of the local copy, built from the name given to the constructor, whatever asset name is
	 * later passed to openDatabase.
	 */
	protected final String mFilepath;

	protected SQLiteDatabase mDB;

	private static final String DB_PATH = ContentManager.DB_PATH;

	public static DatabaseHelper factory(final Context context, final String databaseName, final int databaseVersion) throws IOException, SQLException {
		DatabaseHelper helper = new DatabaseHelper(context, databaseName, databaseVersion);
		helper.openDatabase(databaseName);
		return helper;
	}

	protected DatabaseHelper(final Context context, final String databaseName, final int databaseVersion) {
		super(context, databaseName, null, databaseVersion);
		mContext = context;
		mFilepath = DB_PATH + databaseName;
	}

	/**
	 * Does nothing when mDB is already open. Otherwise it makes sure the local copy exists, then
	 * opens it read-only. databaseName names the asset to copy from, not the local file.
	 */
	public void openDatabase(String databaseName) throws IOException, SQLException {
		if (mDB == null || !mDB.isOpen()) {
			_createDatabase(databaseName);
			mDB = SQLiteDatabase.openDatabase(mFilepath, null, SQLiteDatabase.OPEN_READONLY);
		}
	}

	/**
	 * Closes the read-only handle opened here and any database the base helper opened.
	 */
	@Override
	public synchronized void close() {
		if (mDB != null)
			mDB.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * onCreate is empty, so a version change does nothing to the copied data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/**
	 * getReadableDatabase first has SQLiteOpenHelper create its own database; onCreate adds
	 * nothing to it. A copy failure is rethrown as an Error, which catch (Exception) blocks such
	 * as the one in Database.instance do not catch.
	 */
	private void _createDatabase(String databaseName) throws IOException {
		if (!_isDatabaseExists()) {
			getReadableDatabase();
			try {
				_copyDatabase(databaseName);
			} catch (IOException e) {
				throw new Error("Error copying database.");
			}
		}
	}

	/**
	 * Any file at mFilepath that SQLite can open counts as present. The probe handle is closed at
	 * once.
	 */
	private boolean _isDatabaseExists() {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(mFilepath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLException e) {
			// DB doesn't exist yet.
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null;
	}

	/**
	 * An I/O error is printed, the partial local file is deleted so that the next start copies
	 * again, and the error is rethrown.
	 */
	protected void _copyDatabase(String databaseName) throws IOException {
		InputStream src = null;
		OutputStream localDB = null;
		try {
			src = mContext.getAssets().open(databaseName);
			localDB = new FileOutputStream(mFilepath);
			byte[] buffer = new byte[1024];
			while (true) {
				int length = src.read(buffer);
				if (length <= 0) {
					break;
				}
				localDB.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
			new File(mFilepath).delete();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (localDB != null) {
				try {
					localDB.flush();
					localDB.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (src != null) {
				try {
					src.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
