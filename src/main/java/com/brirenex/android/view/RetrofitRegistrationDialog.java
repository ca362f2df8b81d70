/*
 * A reservation dialog that collects an email address and a reservation code, saves the email to
 * shared preferences and checks both fields with ActivityUtils.getRegistrationErrors. Valid input
 * goes straight to ValidateReservationRetrofitImpl, whose success or error callback is logged and
 * then passed on to the listener given to the constructor, if any. Every constructor calls
 * initViews before setDefaultListeners, because the listeners are attached to the buttons that
 * initViews finds. setPositiveButton and setNegativeButton replace the default handlers.
 */
package com.brirenex.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brirenex.android.GrApplication;
import com.brirenex.android.R;
import com.brirenex.android.api.v2.ValidateReservation;
import com.brirenex.android.api.v2.ValidateReservationRetrofitImpl;
import com.brirenex.android.utils.ActivityUtils;
import com.brirenex.android.utils.UIUtils;

import java.util.ArrayList;

public class RetrofitRegistrationDialog extends Dialog{

	private Button mButtonAccept = null, 
			mButtonCancel = null;

	private EditText mInputEmail = null;
	private EditText mInputCode = null;

    /**
     * Set only by the constructor that takes it; the other constructors leave it null, and then
     * the callbacks forward nothing.
     */
    ValidateReservation.Listener listener;

    public RetrofitRegistrationDialog(Context context) {
        super(context);
        initViews();
        setDefaultListeners();
    }

    public RetrofitRegistrationDialog(Context context, int theme, ValidateReservation.Listener listener) {
        super(context, theme);
        // The callbacks read this field when a result arrives, not when the handler is created.
        this.listener = listener;
        initViews();
        setDefaultListeners();
    }

    protected RetrofitRegistrationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initViews();
        setDefaultListeners();
    }

    private void initViews() {
        setTitle(R.string.reservation_form_title);
        // setContentView must run before the findViewById calls below, or they would find no
        // views.
        setContentView(R.layout.view_reservation_dialog);

        mButtonAccept 		= (Button) findViewById(R.id.reservation_dialog_btn_accept);
        mButtonCancel 		= (Button) findViewById(R.id.reservation_dialog_btn_cancel);

        mInputEmail         = (EditText) findViewById(R.id.reservation_dialog_input_email);
        mInputCode          = (EditText) findViewById(R.id.reservation_dialog_input_code);
    }

    /**
     * Replaces the default accept handler, so the built-in validation and request no longer run
     * for this button.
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
                SharedPreferences preferences = GrApplication.getInstance().getSharedPreferences("brirenex_preferences", 0);
                // The email is stored before validation, so an address that fails the checks is
                // saved too; commit writes synchronously.
                preferences.edit().putString("reservation_email", emailAddress).commit();

                ArrayList<String> errors = ActivityUtils.getRegistrationErrors(getContext(), emailAddress, reservationCode);
                if (errors.size() == 0) {
                    // A new validator is created for each valid tap, so repeated taps start
                    // separate validations.
                    ValidateReservation validate = new ValidateReservationRetrofitImpl();
                    validate.validateReservation(emailAddress, reservationCode, new ValidateReservation.Listener() {
                        @Override
                        public void onSuccess() {
                            Log.i("com.brirenex.android", "Ok");
                            // Success is only logged and forwarded; the dialog stays open, leaving
                            // any dismissal to the listener.
                            if (listener != null) listener.onSuccess();
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            // String.valueOf turns a null exception message into the text "null"
                            // for the log.
                            Log.i("com.brirenex.android", String.valueOf(e.getMessage()));
                            if (listener != null) listener.onError(e);
                        }
                    });
                } else {
                    // Only the first validation message is shown, in red at 14sp.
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

}
