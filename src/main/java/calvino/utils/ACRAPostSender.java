/*
 * Turns an ACRA crash report into a URL-encoded form and posts it over HTTP to REPORT_URL, one
 * request per report. Each field becomes a pair named after its enum constant, for example
 * STACK_TRACE=... Any non-2xx status, or any exception during the post, reaches the caller as
 * ReportSenderException. The client's connections are shut down on every path.
 */
package calvino.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts each crash report's fields as an HTTP form to the vendor's report address.
 */
public class ACRAPostSender implements ReportSender {

	public static final String REPORT_URL = "http://www.vendor.example/acra.php";

	@Override
	public void send(CrashReportData report) throws ReportSenderException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (Map.Entry<ReportField, String> field : report.entrySet()) {
			form.add(new BasicNameValuePair(field.getKey().name(), field.getValue()));
		}

		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(REPORT_URL);
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			HttpResponse response = client.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode < 200 || statusCode >= 300)
				throw new ReportSenderException("Report refused with HTTP " + statusCode);
		} catch (ReportSenderException e) {
			// Rethrown as it is, so the status failure above is not wrapped a second time by the
			// general catch below.
			throw e;
		} catch (Exception e) {
			throw new ReportSenderException("Report could not be sent", e);
		} finally {
			// A new client is made for each send, so it is shut down here whether the post
			// succeeded, was refused or threw.
			client.getConnectionManager().shutdown();
		}
	}
}
