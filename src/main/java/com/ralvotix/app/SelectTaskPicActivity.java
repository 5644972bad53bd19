/*
 * Opens the system picker as soon as it is created and ends in onActivityResult, which sets a
 * result only when the pick turns into a path. toFile turns the Uri into that path. A caller
 * therefore gets either RESULT_OK with img_url or the activity's default canceled result.
 */
package com.ralvotix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick one picture with Android's picker and returns RESULT_OK with its file path
 * as "img_url": a file Uri's path as is, a content Uri's bytes copied to a file in the cache dir.
 */
public class SelectTaskPicActivity extends Activity {
	/**
	 * Only one request is ever started, so onActivityResult does not check requestCode.
	 */
	private final int REQUEST_CODE_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, REQUEST_CODE_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel, a missing Intent or an Intent without a Uri falls through to finish with no
		// result set, which leaves the caller's result canceled.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = toFile(data.getData());
			// toFile returns null when the copy fails; in that case no result is set either.
			if (path != null) {
				setResult(RESULT_OK, new Intent().putExtra("img_url", path));
			}
		}
		finish();
	}

	private String toFile(Uri uri) {
		// A file Uri already names a local path, so no copy is made.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			// The millisecond timestamp gives picks made at different times different cache files.
			// The .jpg suffix is fixed whatever the picked image's type.
			File file = new File(getCacheDir(), "task_pic_" + System.currentTimeMillis() + ".jpg");
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
