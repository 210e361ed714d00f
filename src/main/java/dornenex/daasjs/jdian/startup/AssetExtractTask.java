/*
 * Unpacks a zip bundled in the app's assets into the private files directory on a background
 * thread, showing a non-cancelable progress dialog meanwhile. onPreExecute shows the dialog, and
 * doInBackground copies the asset out and extracts it. onPostExecute then dismisses the dialog and
 * notifies the listener only on success.
 */
package dornenex.daasjs.jdian.startup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetExtractTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private ProgressDialog progressDialog;
	private String assetName;
	private String password;
	private ExtractListener listener;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs the second after the
	 * first, so the result is visible there.
	 */
	private boolean extracted;

	public AssetExtractTask(Context context, String assetName, String password,
			ExtractListener listener) {
		this.context = context;
		this.progressDialog = new ProgressDialog(this.context);

		progressDialog.setMessage("Please wait preparing data");
		progressDialog.setCancelable(false);
		this.assetName = assetName;
		this.password = password;
		this.listener = listener;
	}

	/**
	 * Writes the stream to getFilesDir()/fileName and closes both streams, an exception included.
	 * Returns null on IOException.
	 */
	private File copyStreamToFile(InputStream fin, String fileName) {
		File outFile = new File(context.getFilesDir() + "/" + fileName);
		try (InputStream in = fin; OutputStream fout = new FileOutputStream(outFile)) {
			byte[] bytes = new byte[1024];
			int alen = 0;
			// Copies in 1024-byte chunks until read returns a count of zero or less.
			while ((alen = in.read(bytes)) > 0) {
				fout.write(bytes, 0, alen);
			}
			return outFile;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The third argument is the name the copied zip gets inside getFilesDir(), not a directory;
	 * the archive's entries are extracted into getFilesDir() itself. Returns false if opening the
	 * asset, or opening or extracting the zip, throws.
	 */
	private boolean extractAsset(String asset, String password, String outputDir) {

		AssetManager assetManager = context.getAssets();
		try {
			InputStream fin = assetManager.open(asset);
			File zipFile = copyStreamToFile(fin, outputDir);
			try {
				ZipFile zip = new ZipFile(zipFile);
				// The password is set only when the zip is encrypted.
				if (zip.isEncrypted()) {
					zip.setPassword(password);
				}
				zip.extractAll(context.getFilesDir() + "/");

			} catch (ZipException e) {
				e.printStackTrace();

				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected Void doInBackground(Void... params) {

		// onExtracted runs only when extraction succeeded.
		extracted = extractAsset(assetName, password, assetName);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		if (extracted) {
			listener.onExtracted();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	}

	public interface ExtractListener {
		public void onExtracted();
	}
}
