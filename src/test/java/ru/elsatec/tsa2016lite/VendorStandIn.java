package ru.elsatec.tsa2016lite;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Runs the vendor stand-in, stubs/VendorServer.java, as its own process for a test.
 */
public final class VendorStandIn {
	public static final File REPORTS = new File("target/vendor-reports");
	private Process mProcess;

	public void start() throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		mProcess = new ProcessBuilder(java, "stubs/VendorServer.java", REPORTS.getPath()).inheritIO().start();
		// Up to 100 tries, each a 200 ms connect plus a 100 ms pause on failure.
		for (int wait = 0; wait < 100; wait++) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress("127.0.0.1", 80), 200);
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("The vendor stand-in did not start");
	}

	public void stop() throws InterruptedException {
		if (mProcess != null) {
			mProcess.destroy();
			mProcess.waitFor();
			mProcess = null;
		}
	}
}
