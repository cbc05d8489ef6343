/*
 * Lets the user change their password: the confirm button checks the three fields in order, and
 * only when all pass does upLoadData post the old and new passwords with the stored user id. The
 * reply's code decides whether the screen closes, and its msg is shown as a toast either way,
 * while a loading dialog covers the request.
 */
package com.melvefen.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvefen.R;
import com.melvefen.common.BaseApi;
import com.melvefen.common.Constant;
import com.melvefen.common.RootActivity;
import com.tencent.mmkv.MMKV;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 修改密码界面
* */
public class ChangePasswordActivity extends RootActivity {

    /**
     * Old, new and confirmation fields, bound in initView; the click handler and upLoadData read
     * them, so initView must run before either.
     */
    EditText oldPassword, newPassword, okPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Runs after setContentView, since findViewById needs the inflated layout to find the
        // fields.
        initView();
    }

    private void initView() {
        oldPassword = findViewById(R.id.old_password);
        newPassword = findViewById(R.id.new_password);
        okPassword = findViewById(R.id.ok_password);


        TextView fineBtn = findViewById(R.id.fine_btn);
        fineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so only one toast is shown
                // per tap.
                if(TextUtils.isEmpty(oldPassword.getText().toString())){
                    showToast(R.string.input_old_password);
                }else if(TextUtils.isEmpty(newPassword.getText().toString())){
                    showToast(R.string.input_new_password);
                }else if(!okPassword.getText().toString().equals(newPassword.getText().toString())){
                    showToast("两次密码输入不一致");
                }else {
                    upLoadData();
                }
            }
        });
    }

    private void upLoadData(){
        Map<String, String> params = new HashMap<>();
        params.put("password", oldPassword.getText().toString());
        params.put("password1", newPassword.getText().toString());
        // The stored integer user id is sent as a decimal string, e.g. 42 becomes "42".
        params.put("uid", MMKV.defaultMMKV().decodeInt(Constant.USER_ID) + "");
        OkHttpUtils.post().params(params)
                .url(BaseApi.CHANGE_PASSWORD).tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure only closes the loading dialog; no message is shown to
                        // the user.
                        dismissLoadDialog();
                    }

                    @Override
                    public void onResponse(Call call, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Code 0 means success and closes the screen; any other code keeps it
                            // open so the user can retry, and the server's msg is toasted in both
                            // cases.
                            if(jsonObject.getInt("code") == 0){
                                finish();
                            }
                            showToast(jsonObject.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON, or lacks the code or msg field,
                            // lands here and shows the generic error text.
                            showToast(Constant.ERROR_MSG);
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // Shown before the request is sent and closed again in onAfter, which the
                        // library calls once the request finishes.
                        showLoadDialog();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissLoadDialog();
                    }
                });
    }
}
