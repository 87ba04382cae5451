/*
 * Shows the signed-in user's notifications in a vertical RecyclerView and lets the user delete all
 * of them from the toolbar menu. onCreate builds a request body keyed by the stored user id and
 * fetches the list; the clear-all menu item sends a delete request built from the same id under a
 * different property name. Both calls run on a new thread, deliver results on the main thread,
 * share one subscription field and one progress dialog, and end by passing a list to setData,
 * which installs a fresh adapter.
 */
package meldarel.smartmeter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import meldarel.smartmeter.adapters.NotificationAdapter;
import meldarel.smartmeter.apiservices.APIServices;
import meldarel.smartmeter.apiservices.ServiceFactory;
import meldarel.smartmeter.apputils.NetworkUtils;
import meldarel.smartmeter.model.DeleteNotificationsResp;
import meldarel.smartmeter.model.NotificationListResp;
import meldarel.smartmeter.pref.AppPreferences;

public class NotificationActivity extends BaseActivity {

    /**
     * Holds whichever request is in flight, fetch or delete; each new call overwrites it and the
     * callbacks set it back to null on completion or error.
     */
    private Subscription subscription;
    private RecyclerView recyclerView;
    private String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        showToolbar("Notifications");
        // initViews has to run before the request so that recyclerView exists by the time onNext
        // reaches setData.
        initViews();
        JsonObject jsonObject = new JsonObject();
        // The list endpoint takes the user id under "Id", while the delete call sends it under
        // "CustomerId".
        jsonObject.addProperty("Id",AppPreferences.getInstance().getUserID());
        getNotificationList(jsonObject);
    }

    private void initViews() {
        // Any exception here is printed and swallowed, so onCreate still goes on to start the
        // request.
        try {
            recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getNotificationList(JsonObject jsonObject) {
        try {
            // With no connection no request is made and only a toast is shown; the progress dialog
            // appears only once a request is about to start.
            if (NetworkUtils.isNetworkAvailable(NotificationActivity.this)) {
                showProgressDialog("Please Wait...");
                subscription = ServiceFactory.createRetrofitService(APIServices.class).getNotificationList(jsonObject)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<NotificationListResp>() {
                            @Override
                            public void onCompleted() {
                                // The dialog is not hidden here, because onNext has already hidden
                                // it when a response arrived.
                                subscription = null;
                            }

                            @Override
                            public void onError(Throwable e) {
                                subscription = null;
                                hideProgressDialog();
                                showToast("Please try later!");
                            }

                            @Override
                            public void onNext(NotificationListResp notificationListResp) {
                                hideProgressDialog();
                                // The adapter is replaced only when the response is non-null,
                                // reports success and holds at least one item; an empty list
                                // leaves whatever adapter was set before, or none on the first
                                // load.
                                if(notificationListResp != null) {
                                    if (notificationListResp.getSuccess()) {
                                        if (notificationListResp.getResult().getNotiList().size() > 0) {
                                            setData(notificationListResp.getResult().getNotiList());
                                        }
                                    }
                                }
                            }
                        });
            } else {
                showToast("No Internet");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Something went wrong!");
        }

    }

    private void clearAllNotificationList(JsonObject jsonObject) {
        try {
            if (NetworkUtils.isNetworkAvailable(NotificationActivity.this)) {
                showProgressDialog("Please Wait...");
                subscription = ServiceFactory.createRetrofitService(APIServices.class).deleteNotifications(jsonObject)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<DeleteNotificationsResp>() {
                            @Override
                            public void onCompleted() {
                                subscription = null;
                            }

                            @Override
                            public void onError(Throwable e) {
                                subscription = null;
                                hideProgressDialog();
                                showToast("Please try later!");
                            }

                            @Override
                            public void onNext(DeleteNotificationsResp deleteNotificationsResp) {
                                hideProgressDialog();
                                if(deleteNotificationsResp != null){
                                    if(deleteNotificationsResp.getSuccess()){
                                        // After a successful delete the rows are removed and an
                                        // empty adapter is set, so the screen shows nothing
                                        // without fetching again.
                                        recyclerView.removeAllViewsInLayout();
                                        setData(new ArrayList<NotificationListResp.NotiList>());
                                    }
                                }
                            }
                        });
            } else {
                showToast("No Internet");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Something went wrong!");
        }

    }

    /**
     * Each call builds a new NotificationAdapter around the given list rather than updating the
     * existing adapter.
     */
    private void setData(ArrayList<NotificationListResp.NotiList> notiList) {
        NotificationAdapter adapter = new NotificationAdapter(this, notiList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            // Clear all goes straight to the server with no confirmation, and the screen changes
            // only if the response reports success.
            case R.id.clear_all:
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("CustomerId",AppPreferences.getInstance().getUserID());
                clearAllNotificationList(jsonObject);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // menu_delete supplies the clear_all item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_delete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


}
