package com.melvefen.common;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * 所有界面的基类: toasts and the one loading dialog a screen shows while it talks to the server.
 */
public class RootActivity extends AppCompatActivity {

    private ProgressDialog loadDialog;

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showLoadDialog() {
        if (isFinishing()) {
            return;
        }
        if (loadDialog == null) {
            loadDialog = new ProgressDialog(this);
            loadDialog.setMessage("加载中...");
        }
        loadDialog.show();
    }

    /**
     * Safe to call when the dialog was never shown or is already gone.
     */
    public void dismissLoadDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoadDialog();
        super.onDestroy();
    }
}
