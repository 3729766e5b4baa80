package com.ixreren.zcfoul.view;

import android.app.Dialog;
import android.content.Context;

import com.ixreren.zcfoul.R;

//Loading dialog: the loading_view spinner in the dialog style
public class ProgressDialogUseFrame extends Dialog {

    public ProgressDialogUseFrame(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.loading_view);
        setCanceledOnTouchOutside(false);
    }
}
