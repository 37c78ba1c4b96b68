package com.pelvorix.android.pop.app.compress;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Toast;

import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.fs.util.FsPathUtils;
import com.file.es.explorer.cleaner.manager.R;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;

public class CompressionActivity extends BaseActivity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_compression);

		// openArchive is not called directly here, so every UI change it makes goes through the
		// runOnUiThread helpers below.
		TaskScheduler.execute(new Runnable() {
			@Override
            public void run() {
				openArchive();
			}
		});

	}

	private void openArchive() {

		Intent intent = getIntent();
        // The statistics event is recorded only when "islocalopen" is absent or false.
        if (!intent.getBooleanExtra("islocalopen", false)) {
            StatisticsManager.getInstance().onEvent("act3", "zip_viewer");
        }
		// An explicit file name in the extras wins; the data URI is read only when that extra is
		// missing.
		String fileName = intent.getStringExtra("archive_file_name");
		if ( fileName == null ) {
		    Uri uri = intent.getData();
		    if ( uri == null ) {
		        showToast(R.string.msg_donnt_get_filename);
	            finish();
	            return;
		    }
		    
		    // The URI string is decoded before the prefix checks, so a "%20" in the path becomes a
		    // space in fileName.
		    fileName = Uri.decode(uri.toString());
		    if ( fileName.startsWith("content://") ) {
		        setProgressVisible(true);
		        try {
		            String tmpFile = null;
		            // For gzip content the provider's display name is used, so the copy keeps the
		            // name the provider reports for it.
		            if ( "application/x-gzip".equalsIgnoreCase(intent.getType()) ) {
		                tmpFile = queryDisplayName(uri);
		                if (tmpFile != null) {
		                    // keep only the last path segment of the provider-supplied name
		                    tmpFile = new File(tmpFile).getName();
		                }
		            }
		            // This also covers a gzip display-name lookup that returned null: a generated
		            // name plus the extension FileUtils maps from the MIME type.
		            if (tmpFile == null) {
		                String suffix = FileUtils.getExtensionForMimeType(intent.getType());
		                tmpFile = FsPathUtils.generateFileName() + suffix;
		            }
		            InputStream is = getContentResolver().openInputStream(uri);
		            // The stream is copied into the cache "tmp/" folder, and fileName becomes the
		            // absolute path of that copy.
		            File file = FsPathUtils.getCacheFile("tmp/" + tmpFile);
		            FsPathUtils.copyToFile(is, file);
		            fileName = file.getAbsolutePath();
		        } catch (Exception e) {
	                setProgressVisible(false);
		            showToast(R.string.msg_file_should_be_in_sdcard);
		            finish();
                    return;
		        }
		        setProgressVisible(false);
		    } else if (fileName.startsWith("file:///") || fileName.startsWith("FILE:///")) {
		        fileName = fileName.substring(7);
		    }
		}
		// Only paths that FileUtils accepts as archives go on; for any other path the toast shows
		// just its file name.
		if ( !FileUtils.isSupportedArchive(fileName) ) {
		    showToast(MessageFormat.format(getString(R.string.msg_file_not_supported), PathUtils.getFileName(fileName)));
			finish();
			return;
		}

        Intent fileExplorerIntent = new Intent(this, FileExplorerActivity.class);
        fileExplorerIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fileExplorerIntent.putExtra("archive_file_name", fileName);
        // isTmpFile is true only when the path lies under the cache "tmp/" folder, which means the
        // content-URI copy branch produced it.
        fileExplorerIntent.putExtra("isTmpFile", fileName.startsWith(FsPathUtils.getCacheFile("tmp/").getPath()));
        startActivity(fileExplorerIntent);

		finish();
	}
	
    /**
     * Posts the toast to the UI thread, because openArchive is passed to TaskScheduler and does
     * not call it on the UI thread itself.
     */
    private void showToast(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(CompressionActivity.this, resId, Toast.LENGTH_SHORT);
            }
        });
    }
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(CompressionActivity.this, text, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Shows or hides the progress view on the UI thread: VISIBLE when true, GONE when false.
     */
    private void setProgressVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progressView).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }
    
    /**
     * Returns DISPLAY_NAME from the first row of the query. It returns null for a null cursor, an
     * empty result or any exception, and the cursor is closed in every case.
     */
    private String queryDisplayName(Uri uri) {
        String ret = null;
        Cursor c = null;
        try {
            String[] projection = new String[] { OpenableColumns.DISPLAY_NAME };
            c = getContentResolver().query(uri, projection, null, null, null);
            if (c != null && c.moveToFirst()) {
                ret = c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FsPathUtils.closeQuietly(c);
        }
        return ret;
    }
}
