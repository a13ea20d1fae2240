/*
 * Copies a database asset stored as a ZIP archive, named after the database plus .zip. The first
 * entry of the archive is unpacked to the same local path the base class uses, and the base class
 * then opens that file read-only.
 */
package ru.elsatec.tsa2016lite.content;

import android.content.Context;
import android.database.SQLException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DatabaseHelperZIP extends DatabaseHelper {

	public final static String DB_ZIP_EXT = ".zip";

	/**
	 * The constructor gets the plain name, so the local file has no .zip suffix. openDatabase gets
	 * the suffixed name, which is the asset to open.
	 */
	public static DatabaseHelperZIP factory(Context context, String databaseName, int databaseVersion) throws IOException,
	        SQLException {
		DatabaseHelperZIP helper = new DatabaseHelperZIP(context, databaseName, databaseVersion);
		helper.openDatabase(databaseName + DB_ZIP_EXT);
		return helper;
	}

	protected DatabaseHelperZIP(Context context, String databaseName, int databaseVersion) {
		super(context, databaseName, databaseVersion);
	}

	/**
	 * Reads only the first ZIP entry; an archive with no entries writes no file. On IOException
	 * the partial file is deleted and the error is rethrown, and the base class turns it into an
	 * Error. The streams are closed again in finally, so an early failure still releases them.
	 */
	@Override
	protected void _copyDatabase(String databaseName) throws IOException {
		InputStream src = null;
		ZipInputStream zipStream = null;
		FileOutputStream dbf = null;

		try {
			src = mContext.getAssets().open(databaseName);
			zipStream = new ZipInputStream(new BufferedInputStream(src));
			byte[] buffer = new byte[1024];
			ZipEntry ze;
			ze = zipStream.getNextEntry();
			if (ze != null) {
				dbf = new FileOutputStream(mFilepath);
				while (true) {
					int length = zipStream.read(buffer);
					// ZipInputStream.read returns -1 at the end of the current entry, not at the
					// end of the whole archive.
					if (length == -1) {
						break;
					}
					dbf.write(buffer, 0, length);
				}
				dbf.close();
				zipStream.closeEntry();
			}
			zipStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			new File(mFilepath).delete();
			throw e;
		} finally {
			if (dbf != null) {
				try {
					dbf.close();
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

			if (zipStream != null) {
				try {
					zipStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
