/*
 * Tests crash reporting end to end, then the sender's failure path. The first test activates as
 * crash-user against the server mVendor starts, so the account name is stored. It then sends an
 * exception through ACRA and waits for a new file in VendorStandIn.REPORTS, reading every file as
 * a URL-decoded form. The second test posts a one-field report with no server running and expects
 * ACRAPostSender to throw.
 */
package ru.elsatec.tsa2016lite;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;

import calvino.utils.ACRAPostSender;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.acra.ACRA;
import org.acra.ACRAConstants;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSenderException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.elsatec.tsa2016lite.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	private final VendorStandIn mVendor = new VendorStandIn();

	@After
	public void stopVendor() throws InterruptedException {
		mVendor.stop();
	}

	@Test
	public void anErrorReachesTheReportAddressWithTheAccountName() throws Exception {
		MainActivity main = AppStart.launch();
		mVendor.start();
		AlertDialog dialog = ActivationTest.openActivation(main);
		ActivationTest.activate(dialog, "crash-user", "secret");
		File[] before = VendorStandIn.REPORTS.listFiles();
		// Counting the existing files lets the wait below react only to a report this test
		// produces; listFiles gives null while the folder doesn't exist.
		int known = before == null ? 0 : before.length;

		// Robolectric adds an instance field to android.os.Build, which ACRA's reading of the Build
		// constants can't take; a device's Build has none. The other default fields stay.
		List<ReportField> fields = new ArrayList<ReportField>(Arrays.asList(ACRAConstants.DEFAULT_REPORT_FIELDS));
		fields.remove(ReportField.BUILD);
		ACRA.getConfig().setCustomReportContent(fields.toArray(new ReportField[0]));
		ACRA.getErrorReporter().handleException(new IllegalStateException("test crash"));

		// Up to 100 rounds of 100 ms, about ten seconds, because the report is sent off the test
		// thread.
		for (int wait = 0; wait < 100; wait++) {
			File[] reports = VendorStandIn.REPORTS.listFiles();
			if (reports != null && reports.length > known) {
				// A short pause so that a file just created is fully written before it is read.
				Thread.sleep(200);
				String form = "";
				for (File report : reports)
					form += URLDecoder.decode(new String(Files.readAllBytes(report.toPath()), "UTF-8"), "UTF-8");
				assertTrue(form.contains("STACK_TRACE=java.lang.IllegalStateException: test crash"));
				assertTrue(form.contains("mingli_account = crash-user"));
				return;
			}
			Thread.sleep(100);
		}
		fail("No report reached the stand-in");
	}

	@Test(expected = ReportSenderException.class)
	public void theSenderReportsAFailureWhenTheServerIsDown() throws Exception {
		CrashReportData report = new CrashReportData();
		report.put(ReportField.STACK_TRACE, "trace");
		new ACRAPostSender().send(report);
	}
}
