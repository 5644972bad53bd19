package com.ralvotix.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvotix.stub.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Starts the stub server on 127.0.0.1 over a fresh copy of stubs/data.json and points the app at it.
 * Preferences is a singleton that outlives a test, so it starts cleared.
 */
public class ServerRule extends ExternalResource {
	private StubServer mServer;
	private File mData;

	@Override
	protected void before() throws Throwable {
		Preferences.getInstance().clear();
		mData = File.createTempFile("data", ".json");
		Files.copy(new File("stubs/data.json").toPath(), mData.toPath(), StandardCopyOption.REPLACE_EXISTING);
		mServer = StubServer.start(mData, 0);
		Constant.SERVER_URL = "http://127.0.0.1:" + mServer.getPort() + "/";
	}

	@Override
	protected void after() {
		mServer.stop();
		mData.delete();
	}

	/** Runs the main looper until done holds; fails after about 10 s. */
	public static void await(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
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
