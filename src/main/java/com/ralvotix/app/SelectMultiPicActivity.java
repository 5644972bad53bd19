/*
 * Has no layout. onCreate opens the system content picker for images with multiple selection
 * allowed, and onActivityResult does the rest. It copies each chosen image into a pics folder
 * under FileUtils.APP_PATH, zips the copies, uploads the zip, and on success notifies ListenerHub.
 * Every ending, including a cancelled pick, finishes the activity. done also removes the loading
 * dialog, calls FileUtils.deleteDir and shows a toast.
 */
package com.ralvotix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralvotix.app.bean.BaseObject;
import com.ralvotix.app.listener.ListenerHub;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;
import com.ralvotix.app.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick pictures (Android's picker) and publishes them as a new album; then tells
 * ListenerHub.
 */
public class SelectMultiPicActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		// Request code 1 is the only request made, so onActivityResult does not check it.
		startActivityForResult(pick, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a missing result closes the screen without uploading anything.
		if (resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		List<Uri> uris = new ArrayList<Uri>();
		// A multiple pick comes back as ClipData. A single pick may come back only through
		// getData.
		if (data.getClipData() != null) {
			for (int i = 0; i < data.getClipData().getItemCount(); i++) {
				uris.add(data.getClipData().getItemAt(i).getUri());
			}
		} else {
			uris.add(data.getData());
		}
		List<String> files = new ArrayList<String>();
		File dir = new File(FileUtils.APP_PATH, "pics");
		dir.mkdirs();
		try {
			for (int i = 0; i < uris.size(); i++) {
				// Copies are named by position, so three picks give 0.jpg, 1.jpg and 2.jpg
				// whatever the source names or formats.
				File file = new File(dir, i + ".jpg");
				InputStream in = getContentResolver().openInputStream(uris.get(i));
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				// Copies in 8192-byte chunks until read returns -1 at the end of the stream.
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				in.close();
				out.close();
				files.add(file.getPath());
			}
			// publishImages below reads APP_PATH/pics.zip, so this call must produce the zip at
			// that path first.
			FileUtils.fileToZip(files, FileUtils.APP_PATH, "pics");
			DialogHelper.loadingDialog(this, getString(R.string.str_uploading), false, null);
			HttpRequest.publishImages(new File(FileUtils.APP_PATH, "pics.zip"),
					new ResponseXListener<BaseObject>() {
						@Override
						public void onSuccess(BaseObject result) {
							// done runs before ListenerHub is told, so the dialog is gone and
							// deleteDir has run by the time listeners react.
							done(getString(R.string.str_upload_success));
							ListenerHub.publishImagesDone();
						}

						@Override
						public void onError(BaseObject result) {
							done(getString(R.string.str_upload_fail) + result.getErrorMsg());
						}

						@Override
						public void onFail(BaseObject result) {
							done(getString(R.string.str_upload_fail) + result.getErrorMsg());
						}
					});
		} catch (IOException e) {
			// A copy or zip failure skips the upload entirely. done still runs, and
			// removeLoadingDialog copes with no dialog having been shown.
			done(getString(R.string.str_upload_fail) + e.getMessage());
		}
	}

	private void done(String message) {
		DialogHelper.removeLoadingDialog();
		FileUtils.deleteDir();
		ToastHelper.showShortCompleted(message);
		finish();
	}
}
