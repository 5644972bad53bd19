/*
 * Gives each test its own server and data. before must clear the shared preferences first, then
 * copy the data, start the server and rewrite the app's server url. after stops the server and
 * then deletes the temporary folder, so uploads made during the test go too.
 */
package com.ralvotix.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvotix.stub.StubServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Starts the stub server on 127.0.0.1 over a fresh copy of stubs/data.json, in a
 * temporary folder that goes with the test (uploads land beside the data), and points the app at it.
 * Preferences is a singleton that outlives a test, so it starts cleared.
 */
public class ServerRule extends ExternalResource {
	private StubServer mServer;
	private File mDir;
	private File mData;

	@Override
	protected void before() throws Throwable {
		Preferences.getInstance().clear();
		mDir = Files.createTempDirectory("stub").toFile();
		mData = new File(mDir, "data.json");
		Files.copy(new File("stubs/data.json").toPath(), mData.toPath());
		// Port 0 lets the stub server take any free port, which getPort reads back for the url.
		mServer = StubServer.start(mData, 0);
		Constant.SERVER_URL = "http://127.0.0.1:" + mServer.getPort() + "/";
	}

	@Override
	protected void after() {
		mServer.stop();
		try (Stream<Path> files = Files.walk(mDir.toPath())) {
			// Reverse order lists each file before the folder holding it, so every folder is
			// already empty when its delete runs.
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Runs the main looper until done holds; fails after about 10 s. */
	public static void await(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			// Idling runs the callbacks that have been posted to the main looper. The short sleep
			// gives work on other threads time to post its results before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}
}
