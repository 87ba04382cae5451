/*
 * Lists past payments, one row per entry, showing a reformatted date, the payment type and the
 * amount. onBindViewHolder parses each UTC timestamp and rewrites it as day/month/year in the
 * device's default time zone.
 */
package meldarel.smartmeter.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import meldarel.smartmeter.R;
import meldarel.smartmeter.model.PaymentsResp;

public class PaymentsAdapter extends RecyclerView.Adapter<PaymentsAdapter.MyViewHolder> {

    private String TAG = getClass().getSimpleName();
    private ArrayList<PaymentsResp.PaymentsListData> listData;
    private Context context;

    public PaymentsAdapter(Context context, ArrayList<PaymentsResp.PaymentsListData> listData) {
        this.listData = listData;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_payments, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        try {

            // The trailing Z is matched as a literal, so the input formatter's zone is set to UTC
            // explicitly.
            String inputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            String outputPattern = "dd/MM/yyyy";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The output formatter keeps the device's default zone. A late-evening UTC time can
            // therefore show as the next day in zones ahead of UTC.
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.getDefault());

            // A null or unparseable date jumps to the catch, so the date, type and amount are all
            // left unset for this bind.
            Date date = inputFormat.parse(listData.get(position).getTranactiondate());
            String str = outputFormat.format(date);


            holder.txtTime.setText(str);
            holder.txtType.setText(listData.get(position).getType());
            // Concatenating with "" prints the amount in its default string form, with no fixed
            // decimals.
            holder.txtCost.setText(listData.get(position).getAmount() + "");

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return listData.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTime, txtType, txtCost;

        public MyViewHolder(View view) {
            super(view);
            txtTime = view.findViewById(R.id.txtTime);
            txtType = view.findViewById(R.id.txtType);
            txtCost = view.findViewById(R.id.txtCost);

        }
    }


}
