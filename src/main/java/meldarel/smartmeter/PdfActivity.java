/*
 * Downloads a PDF whose path arrives in the "pdfUrl" extra, saves it under the app's folder in
 * external storage and hands it to an external PDF viewer. After setting up views, it checks
 * storage permission on Android M and newer; once the permission is granted, either at once or
 * later through onRequestPermissionsResult, it runs DownloadFileAsync. The task shows a progress
 * dialog, streams the file in 1 KB chunks while logging percent progress, opens the saved file
 * with an ACTION_VIEW intent, and hides the dialog when it finishes.
 */
package meldarel.smartmeter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import meldarel.smartmeter.apputils.AndroidPermissions;

public class PdfActivity extends BaseActivity {

    private WebView webView;
    private String pdfUrl;
    private String TAG = this.getClass().getSimpleName();
    String downlaodPdfUrl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        if (getIntent() != null) {
            pdfUrl = getIntent().getStringExtra("pdfUrl");
        }
        // The extra is appended to a fixed API base; if the extra is missing, Java string
        // concatenation makes the path end in the text "null".
        downlaodPdfUrl = "http://203.0.113.10:3045/api/"+pdfUrl;
        showToolbar("Pdf View");
        initViews();
    }

    private void initViews() {
        webView = findViewById(R.id.webView);
        checkGalleryPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, and a denial does nothing, so no download takes
        // place.
        if (requestCode == AndroidPermissions.REQUEST_READ_SD_CARD) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload();
            }
        }
    }
    private void checkGalleryPermission() {
        // Below Android M, permissions are granted at install time, so the download starts
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AndroidPermissions.getInstance().checkSDCardReadPermission(PdfActivity.this)) {
                // When the permission is missing, an alert is shown, and the download starts only
                // once onRequestPermissionsResult reports REQUEST_READ_SD_CARD as granted.
                AndroidPermissions.getInstance().displaySDCardReadPermissionAlert(PdfActivity.this);
            }
            else {
               startDownload();
            }
        }
        else {
            startDownload();
        }
    }

    private void startDownload() {
        new DownloadFileAsync().execute(downlaodPdfUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }



    private class DownloadFileAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Downloading pdf...");
        }

        @Override
        protected String doInBackground(String... url) {
            try {
                URL dloadUrl = new URL(url[0]);

                URLConnection connection = dloadUrl.openConnection();
                connection.connect();
                // getContentLength returns -1 when the server sends no length, which turns off
                // progress reporting in the loop below.
                int fileSize = connection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + fileSize);

                // The data is read from a second openStream call on the URL, not from the
                // connection opened above.
                InputStream in = new BufferedInputStream(dloadUrl.openStream());
                String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();

                final File zomatoDir = new File(dirPath, "Android");
                if (!zomatoDir.exists()) {
                    zomatoDir.mkdirs();
                }

                final File datDir = new File(zomatoDir + "/data");
                if (!datDir.exists()) {
                    datDir.mkdirs();
                }

                final File myDir = new File(datDir, "meldarel.smartmeter");
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
                // The file name uses whole seconds since the epoch: a clock of 12345678 ms gives
                // p_12345.pdf, and two downloads in the same second get the same name.
                long sec = System.currentTimeMillis() / 1000;
                String pdfFileName = "p_" + sec + ".pdf";
                final File pdfFile = new File(myDir, pdfFileName);

                if (!pdfFile.exists()) {
                    try {
                        pdfFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                OutputStream output = new FileOutputStream(pdfFile.getPath());

                // This URI is only logged; the URI given to the viewer is built again below.
                Uri pdfPathUri = FileProvider.getUriForFile(PdfActivity.this,
                        "meldarel.smartmeter.provider", pdfFile);
                Log.e(TAG, "doInBackground: "+pdfPathUri);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = in.read(data)) != -1) {
                    total += count;
                    // publishing the progress, only when the server reports a length
                    if (fileSize > 0) {
                        // The percentage is computed in long arithmetic before the int cast: 512
                        // of 2048 bytes gives 512*100/2048 = 25.
                        publishProgress("" + (int) ((total * 100) / fileSize));
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                in.close();

                // Rebuilds the same path as pdfFile from its parts; the existence check confirms
                // that the write left a file behind.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/meldarel.smartmeter/" + pdfFileName);

                if (file.exists()) {
                    Uri pdfUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        pdfUri = FileProvider.getUriForFile(PdfActivity.this,
                                "meldarel.smartmeter.provider", file);
                    } else {
                        pdfUri = Uri.fromFile(file);
                    }
                    Log.e(TAG, "doInBackground Path: "+pdfUri );
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(pdfUri, "application/pdf");
                    pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(pdfIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "doInBackground:  Can't read pdf file" );
                    }
                } else {
                   Log.e(TAG, "doInBackground: PdfFile doesn't exists");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Progress is only written to the log and is never shown in the dialog.
            Log.d("onProgressUpdate", progress[0]);
        }

        @Override
        protected void onPostExecute(String unused) {
            hideProgressDialog();
        }

    }
}
