/*
 * Dialog that shows the terms HTML in a WebView and, on Accept, logs the customer in. newInstance
 * stores the customer in the fragment's arguments, and the Accept handler reads it back. The
 * handler then writes the customer into AppPreferences, closes the dialog and restarts the app at
 * MainActivity in a cleared task. The host activity must be a BaseActivity, because the handler
 * casts to it.
 */
package meldarel.smartmeter.checkout;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import meldarel.smartmeter.BaseActivity;
import meldarel.smartmeter.MainActivity;
import meldarel.smartmeter.R;
import meldarel.smartmeter.apiservices.APIConstants;
import meldarel.smartmeter.model.UserResp;
import meldarel.smartmeter.pref.AppPreferences;

public class TermsAndCondition extends DialogFragment {

    /**
     * Key for the customer in the arguments Bundle; arguments are restored when the fragment is
     * recreated, unlike plain fields.
     */
    private static final String RESULT = "result";

    public static TermsAndCondition newInstance(UserResp.Result result) {
        TermsAndCondition fragment = new TermsAndCondition();
        Bundle args = new Bundle();
        args.putSerializable(RESULT, result);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_terms, container, false);
        WebView webView = view.findViewById(R.id.webView);
        // loadData takes the HTML text itself, not a URL.
        webView.loadData(APIConstants.TERMS, "text/html", "UTF-8");
        view.findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are written before the new task starts, so MainActivity launches
                // with the accepted customer already saved.
                saveUser((UserResp.Result) getArguments().getSerializable(RESULT));
                dismiss();
                ((BaseActivity) getActivity()).clearAllAndLaunchFreshActivity(MainActivity.class, null);
            }
        });
        return view;
    }

    /**
     * Copies the customer's ids, names, contacts and notification switches, stores the whole flat
     * list, and makes the first flat the current one.
     */
    private void saveUser(UserResp.Result result) {
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setUserID(result.getId());
        preferences.setOwnerName(result.getOwnername());
        preferences.setStayerName(result.getStayername());
        preferences.setOwnerMobile(result.getOwnermobile());
        preferences.setStayerMobile(result.getStayermobile());
        preferences.setOwnerEmail(result.getOwneremail());
        preferences.setStayerEmail(result.getStayeremail());
        preferences.setStayerType(result.getStayertype());
        preferences.setPushNoti(result.isSendPush());
        preferences.setSmsNoti(result.isSendSms());
        preferences.setEmailNoti(result.isSendEmail());
        preferences.setProjectUserData(getActivity(), result.getProjectUserData());
        // With no flats, the block, flat and project fields are not written. Otherwise index 0 is
        // chosen, and its projectData must not be null.
        if (!result.getProjectUserData().isEmpty()) {
            UserResp.ProjectUserData flat = result.getProjectUserData().get(0);
            preferences.setBlock(flat.getBlock());
            preferences.setFlatNo(flat.getFlatno());
            preferences.setProjectId(flat.getProjectid());
            preferences.setProjectName(flat.getProjectData().getProjectname());
            preferences.setProjectLogo(flat.getProjectData().getLogo());
        }
    }
}
