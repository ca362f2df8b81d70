/*
 * A dialog that collects an email address and a reservation code and, when both pass validation,
 * starts UpdatesService to check the reservation. Every constructor calls initViews before
 * setDefaultListeners, because the listeners are attached to the buttons that initViews finds in
 * the layout. The default accept handler saves the email to shared preferences, checks both fields
 * with ActivityUtils.getRegistrationErrors, and then either starts the service or shows the first
 * error in a red toast. setPositiveButton and setNegativeButton replace those default handlers.
 */
package com.brirenex.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brirenex.android.GrApplication;
import com.brirenex.android.R;
import com.brirenex.android.service.UpdatesService;
import com.brirenex.android.utils.ActivityUtils;
import com.brirenex.android.utils.UIUtils;

import java.util.ArrayList;

public class RegistrationDialog extends Dialog{

	private Button mButtonAccept = null, 
			mButtonCancel = null;

	private EditText mInputEmail = null;
	private EditText mInputCode = null;

    public RegistrationDialog(Context context) {
        super(context);
        initViews();
        setDefaultListeners();
    }

    public RegistrationDialog(Context context, int theme) {
        super(context, theme);
        initViews();
        setDefaultListeners();
    }

    protected RegistrationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initViews();
        setDefaultListeners();
    }

    private void initViews() {
        setTitle(R.string.reservation_form_title);
        // setContentView must run before the findViewById calls below, or they would find no views
        // and the button setup would fail.
        setContentView(R.layout.view_reservation_dialog);

        mButtonAccept 		= (Button) findViewById(R.id.reservation_dialog_btn_accept);
        mButtonCancel 		= (Button) findViewById(R.id.reservation_dialog_btn_cancel);

        mInputEmail         = (EditText) findViewById(R.id.reservation_dialog_input_email);
        mInputCode          = (EditText) findViewById(R.id.reservation_dialog_input_code);
    }

    /**
     * Replaces the default accept handler, so the built-in validation and service start no longer
     * run for this button.
     */
    public void setPositiveButton(int resId, View.OnClickListener listener) {
        mButtonAccept.setText(resId);
        mButtonAccept.setOnClickListener(listener);
    }

    public void setNegativeButton(int resId, View.OnClickListener listener) {
        mButtonCancel.setText(resId);
        mButtonCancel.setOnClickListener(listener);
    }

    private void setDefaultListeners() {
        mButtonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailAddress = mInputEmail.getText().toString().trim();
                String reservationCode = mInputCode.getText().toString().trim();
                // The email is stored before validation, so an address that fails the checks is
                // saved too; mode 0 is Context.MODE_PRIVATE and commit writes synchronously.
                SharedPreferences preferences = GrApplication.getInstance().getSharedPreferences("brirenex_preferences", 0);
                preferences.edit().putString("reservation_email", emailAddress).commit();

                ArrayList<String> errors = ActivityUtils.getRegistrationErrors(getContext(), emailAddress, reservationCode);
                // An empty list means both fields passed; otherwise only the first message is
                // shown.
                if (errors.size() == 0) {
                    launchValidateReservationData(emailAddress, reservationCode);
                } else {
                    UIUtils.showColouredToast(getContext(), errors.get(0), Color.RED, 14, Toast.LENGTH_LONG);
                }
            }
        });
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
    }

    private void launchValidateReservationData(String emailAddress, String reservationCode) {
        Intent i = new Intent(getContext(), UpdatesService.class);
        // The service receives a fixed request type plus the trimmed email and code as extras; the
        // dialog stays open after starting it.
        i.putExtra("intent_type", 529);
        i.putExtra("email", emailAddress);
        i.putExtra("reservationNumber", reservationCode);
        getContext().startService(i);
    }

}
