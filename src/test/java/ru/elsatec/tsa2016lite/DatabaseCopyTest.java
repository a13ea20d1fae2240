/*
 * Checks that both database helpers fail with an Error reading "Error copying database." when the
 * named asset can't be copied. Each must also leave no partial file under ContentManager.DB_PATH.
 */
package ru.elsatec.tsa2016lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.elsatec.tsa2016lite.content.ContentManager;
import ru.elsatec.tsa2016lite.content.DatabaseHelper;
import ru.elsatec.tsa2016lite.content.DatabaseHelperZIP;

/**
 * A class of its own: the app's data paths are static, and belong to the first test's data folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseCopyTest {

	@Test
	public void aDatabaseThatCannotBeCopiedFailsAndLeavesNoFile() {
		Context context = RuntimeEnvironment.getApplication();
		Error plain = assertThrows(Error.class, () -> DatabaseHelper.factory(context, "missing.sqlite", 1));
		assertEquals("Error copying database.", plain.getMessage());
		// Each helper gets its own file name, so the second check can't be passed by what the
		// first call left behind.
		assertFalse(new File(ContentManager.DB_PATH + "missing.sqlite").exists());

		Error zipped = assertThrows(Error.class, () -> DatabaseHelperZIP.factory(context, "missing2.sqlite", 1));
		assertEquals("Error copying database.", zipped.getMessage());
		assertFalse(new File(ContentManager.DB_PATH + "missing2.sqlite").exists());
	}
}
