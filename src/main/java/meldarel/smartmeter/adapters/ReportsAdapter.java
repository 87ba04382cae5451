/*
 * Binds a list of meter readings to report rows in a RecyclerView, one row per list entry. For
 * each row it builds a date label, adds up the units for the chosen utility (gas, power or water),
 * and prices them with per-unit rates read from AppPreferences. It then shows an up or down arrow
 * by comparing that cost with an average given at construction. The list, report type, date filter
 * and average are fixed when the adapter is built, and getItemCount returns the list size, so
 * RecyclerView only binds positions inside the list.
 */
package meldarel.smartmeter.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import meldarel.smartmeter.MyApplication;
import meldarel.smartmeter.R;
import meldarel.smartmeter.model.DayMeterData;
import meldarel.smartmeter.pref.AppPreferences;

public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so the caller's later edits to this list are what gets bound
     * once the adapter is notified.
     */
    private ArrayList<DayMeterData.ListData> listData;
    private String TAG = getClass().getSimpleName();
    private String reportType,dateFilterType;
    /**
     * Every row's cost is compared with this average in onBindViewHolder; a row costing exactly
     * this much gets the increase arrow.
     */
    private final float avgValue;
    private Context context;


    public ReportsAdapter(Context context, ArrayList<DayMeterData.ListData> mArrData, String reportType, String dateFilterType, float avgValue) {
        this.listData = mArrData;
        this.reportType = reportType;
        this.dateFilterType = dateFilterType;
        this.avgValue = avgValue;
        this.context = context;
    }

    @Override
    public ReportsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself, while the parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reports,parent,false);
        return new ReportsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            Log.e(TAG, "onBindViewHolder: avgValue : "+avgValue );
            // Monthly reports carry a 1-based month number as the date
            String dateStr = dateFilterType.equalsIgnoreCase("monthly")?MyApplication.getInstance().monthNameArray[Integer.parseInt(listData.get(position).getDate())-1]:listData.get(position).getDate();
            holder.txtTime.setText(""+dateStr);
            float units = 0;
            float totalCost = 0;

            // Only the fields of the matching utility are read, and an unknown reportType leaves
            // units and cost at 0. Power and water each add two readings, each priced at its own
            // rate: with dg 10 at rate 15 and eb 20 at rate 8, cost is 150 + 160 = 310 and units
            // are 30.
            if(reportType.equalsIgnoreCase("gas")){
                units = (float) listData.get(position).getGmYearly();
                totalCost = AppPreferences.getInstance().getGasPerUnit() * units;
            } else if(reportType.equalsIgnoreCase("power")){
                float dg = (float) listData.get(position).getDgYearly();
                float eb = (float) listData.get(position).getEbYearly();
                totalCost = (AppPreferences.getInstance().getDGPerUnit()*dg) + (AppPreferences.getInstance().getEBPerUnit() *eb);
                units = dg+eb;
            } else if(reportType.equalsIgnoreCase("water")){
                float mWater = (float) listData.get(position).getMwmYearly();
                float twater = (float) listData.get(position).getTwmYearly();
                totalCost = (AppPreferences.getInstance().getMWPerUnit() *mWater) + (AppPreferences.getInstance().getTWPerUnit() *twater );
                units = mWater+twater;
            }

            // Strictly greater: with avgValue 300 and a cost of either 310 or 300, the increase
            // arrow is shown.
            if(avgValue > totalCost){
                holder.imgIncDec.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_dec_dr));
            } else{
                holder.imgIncDec.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_inc_dr));
            }

            // Always two decimals, so 30 shows as 30.00, with the separators of the default
            // locale.
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            holder.txtUnits.setText(decimalFormat.format(units));
            holder.txtCost.setText(decimalFormat.format(totalCost));


        } catch (Exception ex){
            ex.printStackTrace();
        }



    }

    @Override
    public int getItemCount() {
        return listData.size();
    }


    /**
     * Looks up the four row views once per inflated row, so binding does not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTime,txtUnits,txtCost;
        private ImageView imgIncDec;

        public MyViewHolder(View v) {
            super(v);
            txtTime = v.findViewById(R.id.txtTime);
            txtUnits = v.findViewById(R.id.txtUnits);
            txtCost = v.findViewById(R.id.txtCost);
            imgIncDec = v.findViewById(R.id.imgIncDec);


        }

    }

}
