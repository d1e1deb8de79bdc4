/*
 * Non-cancelable dialog that collects an email address: the confirm button is enabled only while
 * the typed text matches a simple address pattern, and confirming hands the text to the listener
 * given through setListener before dismissing. Cancel just dismisses.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zendaza.argo.Base.BaseDialog;
import com.zendaza.argo.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputEmailDialog extends BaseDialog {

    public interface InputEmailDialogListener {
        void onConfirm(String bindEmail);
    }

    private InputEmailDialogListener mListener;
    public InputEmailDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_input_email);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponent();
    }

    private void initComponent(){
        EditText emailEditText = findViewById(R.id.input_email_box);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String email = editable.toString();
                if (checkEmailForm(email)){
                    findViewById(R.id.email_confirm).setEnabled(true);
                }else {
                    findViewById(R.id.email_confirm).setEnabled(false);
                }
            }
        });

        findViewById(R.id.email_cancel).setOnClickListener(view -> {
            dismiss();
        });

        findViewById(R.id.email_confirm).setOnClickListener(view ->{
            String emailAddress = emailEditText.getText().toString();

            // The listener has to be set with setListener before the user can confirm; the text
            // read here is the same text last validated by the watcher.
            mListener.onConfirm(emailAddress);
            dismiss();
        });
    }

    private boolean checkEmailForm(String email){
        if (email == null){
            return false;
        }

        // Anchored pattern: letters, digits and the listed punctuation before one @, then a domain
        // that ends in a dot and at least one letter.
        String emailPattern = "^[_a-zA-Z0-9-.]+@[.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public void setListener(InputEmailDialogListener mListener) {
        this.mListener = mListener;
    }
}
