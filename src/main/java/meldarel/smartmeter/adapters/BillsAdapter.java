/*
 * Binds a list of monthly bills into expandable rows. Each row shows the month and year, a total
 * cost worked out from the bill's gas and water readings and the per-unit rates stored in
 * preferences, and an arrow comparing that total with avgValue. It also shows a Pay or Paid badge
 * and a collapsible breakdown. A Pay click on a pending bill hands the formatted amount, month and
 * year to refreshAccountsInterface. A PDF click runs DownloadFileAsync, which saves the bill under
 * external storage and opens a PDF viewer. showPayBillsDialog and payBillsApiCall build and post a
 * payment request, then ask the host to refresh. The progressBar field is shared by the download
 * task and the payment call.
 */
package meldarel.smartmeter.adapters;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import meldarel.smartmeter.MyApplication;
import meldarel.smartmeter.R;
import meldarel.smartmeter.apiservices.APIServices;
import meldarel.smartmeter.apiservices.ServiceFactory;
import meldarel.smartmeter.apputils.NetworkUtils;
import meldarel.smartmeter.interfaces.RefreshAccountsInterface;
import meldarel.smartmeter.model.BillsResp;
import meldarel.smartmeter.pref.AppPreferences;

public class BillsAdapter extends RecyclerView.Adapter<BillsAdapter.MyViewHolder> {

    /**
     * Fixed at construction, this is the threshold every row's total is compared against to choose
     * the arrow icon.
     */
    private final float avgValue;
    /**
     * The host must assign this before any Pay click or payment response, since both call it
     * without a null check.
     */
    public RefreshAccountsInterface refreshAccountsInterface;
    private String TAG = getClass().getSimpleName();
    private ArrayList<BillsResp.BillsListData> listData;
    private Context context;
    /**
     * Refers to whichever row spinner was assigned last, either by a ViewHolder constructor or by
     * a PDF click. The download task and the payment call show or hide that spinner.
     */
    private ProgressBar progressBar;
    /**
     * The in-flight payment request, cleared in onCompleted and onError.
     */
    private Subscription subscription;


    public BillsAdapter(Context context, ArrayList<BillsResp.BillsListData> listData, float avgValue) {
        this.listData = listData;
        this.avgValue = avgValue;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_bills_parent, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Any exception during binding, such as a month outside 1..12 or a null payment status, is
        // printed, and the remaining steps for this row are skipped.
        try {
            // A one-element array lets the anonymous listener flip the expanded state. It is
            // created on each bind, so every rebind starts collapsed.
            final boolean[] flag = {false};

            Log.e(TAG, "onBindViewHolder: avgValue : " + avgValue);
            // Months are 1-based, so month 3 reads index 2 of monthNameArray.
            String date = MyApplication.getInstance().monthNameArray[listData.get(position).getMonth() - 1]
                    + " " + listData.get(position).getYear();
            holder.txtTime.setText(date);

            // Gas units times the stored gas rate, for example 12 units at 2.5 gives 30.
            float gasCost = (float) listData.get(position).getGm() * AppPreferences.getInstance().getGasPerUnit();

            float mWatertUnits = (float) listData.get(position).getMwm();
            float tWaterUnits = (float) listData.get(position).getTwm();

            // Each water reading is multiplied by its own stored rate, for example 10 × 1.5 + 4 ×
            // 2 = 23. With the gas example above, the total is 53.
            float waterCost = mWatertUnits *AppPreferences.getInstance().getMWPerUnit() +
                    tWaterUnits *AppPreferences.getInstance().getTWPerUnit();

            final float totalCost = gasCost + waterCost;

            // The decrease arrow shows only when the average is strictly greater than the total.
            // With avgValue 60 and a total of 53 it shows decrease, and an equal total shows
            // increase.
            if (avgValue > totalCost) {
                holder.imgIncDec.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_dec_dr));
            } else {
                holder.imgIncDec.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_inc_dr));
            }

            // Locale.ENGLISH fixes '.' as the decimal separator, so 53 becomes "53.00".
            // DecimalFormat rounds half-even by default.
            DecimalFormat f1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
            holder.txtCost.setText(f1.format(totalCost));

            // The formatted text, not the float, is captured for the Pay listener, so "53.00" is
            // what gets passed on.
            final String amount = f1.format(totalCost);

            // This is a case-insensitive substring test, so any status containing "pending" shows
            // Pay and every other status shows Paid.
            if (listData.get(position).getPaymentStatus().toLowerCase().contains("pending")) {
                holder.txtPayStatus.setText("Pay");
                holder.txtPayStatus.setTextColor(context.getResources().getColor(R.color.main_purple));
                holder.txtPayStatus.setBackground(context.getResources().getDrawable(R.drawable.round_white_rect));
            } else {
                holder.txtPayStatus.setText("Paid");
                holder.txtPayStatus.setTextColor(context.getResources().getColor(R.color.white_color));
                holder.txtPayStatus.setBackground(context.getResources().getDrawable(R.drawable.round_green_rect));
            }


            holder.txtPayStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The status is read again at click time for the captured position, so Paid
                    // rows ignore clicks.
                    if (listData.get(position).getPaymentStatus().toLowerCase().contains("pending")) {
                        refreshAccountsInterface.onSMPayClicked(amount, listData.get(position).getMonth(), listData.get(position).getYear());
                    }

                }
            });

            holder.txtGas.setText("Gas Bills");
            holder.txtWater.setText("Water Bills");

            holder.txtGasCost.setText(f1.format(gasCost));
            holder.txtWaterCost.setText(f1.format(waterCost));


            // Every bind resets the row to collapsed, matching the new flag value of false.
            holder.imgExpand.setImageResource(R.drawable.arrow_down_white_dr);
            holder.LL_Expandable.setVisibility(View.GONE);
            holder.imgExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (flag[0]) {
                        holder.imgExpand.setImageResource(R.drawable.arrow_down_white_dr);
                        holder.LL_Expandable.setVisibility(View.GONE);
                        flag[0] = false;
                    } else {
                        holder.imgExpand.setImageResource(R.drawable.arrow_up_white_dr);
                        holder.LL_Expandable.setVisibility(View.VISIBLE);
                        flag[0] = true;
                    }
                }
            });

            holder.imgPdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shared field is pointed at this row's spinner before the task starts,
                    // because onPreExecute shows whichever bar the field refers to.
                    progressBar = holder.itemView.findViewById(R.id.progressBar);
                    // The server-relative PDF path from the bill is appended to the API base.
                    String downloadPath = "http://203.0.113.10:3045/api/" + listData.get(position).getPdfPath();
                    startDownload(downloadPath);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        return listData.size();
    }


    /**
     * Caches the row's views. Its constructor also stores the row's spinner into the adapter's
     * progressBar field.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTime, txtPayStatus, txtCost, txtGas, txtGasCost, txtWater, txtWaterCost;
        private ImageView imgExpand, imgIncDec, imgPdf;
        private LinearLayout LL_Expandable;

        public MyViewHolder(View view) {
            super(view);
            LL_Expandable = view.findViewById(R.id.LL_Expandable);
            txtTime = view.findViewById(R.id.txtTime);
            txtPayStatus = view.findViewById(R.id.txtPayStatus);
            txtCost = view.findViewById(R.id.txtCost);
            imgIncDec = view.findViewById(R.id.imgIncDec);
            imgExpand = view.findViewById(R.id.imgExpand);
            imgPdf = view.findViewById(R.id.imgPdf);
            txtGas = view.findViewById(R.id.txtGas);
            txtGasCost = view.findViewById(R.id.txtGasCost);
            txtWater = view.findViewById(R.id.txtWater);
            txtWaterCost = view.findViewById(R.id.txtWaterCost);

            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Each call starts a separate task, so several downloads can run at once and share
     * progressBar.
     */
    private void startDownload(String downloadPath) {
        new DownloadFileAsync().execute(downloadPath);
    }

    private class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Opens one connection only to read the content length, then streams the bytes through
         * url.openStream into Android/data/meldarel.smartmeter on external storage. Each directory
         * level is created if missing.
         */
        @Override
        protected String doInBackground(String... downloadPath) {
            int count;
            try {
                URL url = new URL(downloadPath[0]);
                URLConnection conection = url.openConnection();
                conection.connect();

                int lengthOfFile = conection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream());

                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

                File fileRoot = new File(rootPath, "Android");
                if (!fileRoot.exists()) {
                    fileRoot.mkdirs();
                }

                File fileRootOne = new File(fileRoot + "/data");
                if (!fileRootOne.exists()) {
                    fileRootOne.mkdirs();
                }

                String str = context.getFilesDir().toString();
                File fl = new File(fileRootOne, "meldarel.smartmeter");
                if (!fl.exists()) {
                    fl.mkdirs();
                }

                Log.e(TAG, "doInBackground: " + fl.exists());

                // The name uses whole seconds since the epoch, so two downloads in the same second
                // get the same name, and FileOutputStream truncates the earlier file.
                String generateFileName = "p_" + System.currentTimeMillis() / 1000 + ".pdf";

                File file = new File(fl, generateFileName);

                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                OutputStream output = new FileOutputStream(file.getPath());

                // getUriForFile throws IllegalArgumentException when the provider's paths do not
                // cover the file. The outer catch turns that into the failure message.
                Uri path = FileProvider.getUriForFile(context, "meldarel.smartmeter.provider", file);
                Log.e(TAG, "doInBackground: " + path);

                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The percentage is only logged. For example, 512 of 2048 bytes logs "25".
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                // Rebuilds the same path from the same directory names, and the exists check
                // confirms the write landed.
                String rootPathNew = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/meldarel.smartmeter/" +
                        generateFileName;

                File fileNew = new File(rootPathNew);

                if (fileNew.exists()) {

                    Uri paths;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        paths = FileProvider.getUriForFile(context, "meldarel.smartmeter.provider", fileNew);
                    } else {
                        paths = Uri.fromFile(fileNew);
                    }

                    Log.e(TAG, "doInBackground Path: " + paths);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(paths, "application/pdf");
                    // The read grant lets the receiving viewer open the content Uri.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "doInBackground:  Can't read pdf file");
                    }

                } else {
                    Log.e(TAG, "doInBackground: PdfFile doesn't exists");
                }

            } catch (Exception e) {
                e.printStackTrace();
                // This string becomes the toast in onPostExecute, while null signals success.
                return "Please try later";
            }

            return null;
        }

        protected void onProgressUpdate(String... progress) {
            Log.d("onProgressUpdate", progress[0]);
        }

        @Override
        protected void onPostExecute(String failure) {

            // Runs on the main thread and hides whichever spinner progressBar refers to at that
            // moment.
            progressBar.setVisibility(View.GONE);
            if (failure != null) {
                Toast.makeText(context, failure, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Shows a non-cancelable dialog prefilled with the amount. OK builds a JSON body from the
     * stored account fields plus the month and year at position, and posts it only when the amount
     * is positive.
     */
    private void showPayBillsDialog(String amount, int position) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_pay_bills);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        final EditText edtRechargeAmt = dialog.findViewById(R.id.edtRechargeAmt);
        final TextView txtOkClick = dialog.findViewById(R.id.txtOkClick);
        final ImageView imgCloseClick = dialog.findViewById(R.id.imgCloseClick);

        edtRechargeAmt.setText(amount);

        imgCloseClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        txtOkClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A blank field is rejected before any parsing.
                if (edtRechargeAmt.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "Enter Amount", Toast.LENGTH_SHORT).show();
                } else {
                    JsonObject requestBody = new JsonObject();
                    requestBody.addProperty("projectId", AppPreferences.getInstance().getProjectId());
                    requestBody.addProperty("userId", AppPreferences.getInstance().getUserID());
                    requestBody.addProperty("block", AppPreferences.getInstance().getBlock());
                    requestBody.addProperty("flatno", AppPreferences.getInstance().getFlatNo());
                    requestBody.addProperty("month", listData.get(position).getMonth());
                    requestBody.addProperty("year", listData.get(position).getYear());
                    requestBody.addProperty("amount", Float.parseFloat(edtRechargeAmt.getText().toString().trim()));
                    // The key is sent exactly as written, with an empty value.
                    requestBody.addProperty("transactioId", "");

                    // The text is parsed again, and zero or negative amounts such as "0.00" are
                    // rejected locally.
                    if (Float.parseFloat(edtRechargeAmt.getText().toString().trim()) > 0.0f) {
                        payBillsApiCall(requestBody, dialog);
                    } else {
                        Toast.makeText(context, "Amount must not be 0!", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });


        dialog.show();

    }

    /**
     * Offline, only a toast is shown and the dialog stays open. Online, the shared spinner shows
     * until the response arrives.
     */
    private void payBillsApiCall(JsonObject requestBody, Dialog dialog) {

        if (NetworkUtils.isNetworkAvailable(context)) {
            progressBar.setVisibility(View.VISIBLE);
            subscription = ServiceFactory.createRetrofitService(APIServices.class).payBill(requestBody).
                    subscribeOn(Schedulers.newThread()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Subscriber<JsonObject>() {
                        @Override
                        public void onCompleted() {
                            subscription = null;
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // The dialog stays open on error, so the user can try again.
                            subscription = null;
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, "Please try later", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onNext(JsonObject response) {
                            progressBar.setVisibility(View.GONE);

                            if (response != null) {
                                // The dialog closes only when success is true. Otherwise it stays
                                // open.
                                if (response.get("success").getAsBoolean()) {
                                    dialog.dismiss();
                                }
                            }
                            // A refresh is requested after every non-error response, including a
                            // null response or success false.
                            refreshAccountsInterface.OnRefreshClicked();
                        }
                    });
        } else {
            Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
        }

    }


}
