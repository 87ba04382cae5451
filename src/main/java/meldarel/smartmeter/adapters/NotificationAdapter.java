/*
 * Binds a list of notifications to RecyclerView rows, each showing title, description and date.
 * The adapter keeps the caller's list itself rather than a copy, so later changes show only after
 * the caller notifies the adapter. The item count is the list's size, so the list must not be
 * null.
 */
package meldarel.smartmeter.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import meldarel.smartmeter.R;
import meldarel.smartmeter.model.NotificationListResp;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    private ArrayList<NotificationListResp.NotiList> listData;
    private Context context;

    public NotificationAdapter(Context context, ArrayList<NotificationListResp.NotiList> listData) {
        this.listData = listData;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // applies its layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_notifications, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // RecyclerView passes positions from 0 to getItemCount() - 1.
        NotificationListResp.NotiList notification = listData.get(position);
        holder.tvTitle.setText(notification.getTitle());
        holder.tvDescription.setText(notification.getDescription());
        holder.tvDate.setText(notification.getDate());
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }


    /**
     * The three text views are found once per inflated row and reused each time the row is bound.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvDescription, tvDate;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvDescription = view.findViewById(R.id.tvDescription);
            tvDate = view.findViewById(R.id.tvDate);
        }
    }
}
