/*
 * Signs a user in by POSTing the entered name and password. On success it stores the returned
 * account fields in the default MMKV instance and closes the screen. A second button opens
 * JoinActivity instead. A loading dialog is shown from onBefore until onAfter, for as long as the
 * request runs.
 */
package com.melvefen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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

public class LoginActivity extends RootActivity {
  private EditText inputUserName, inputPassword;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    initView();
  }

  private void initView() {
    inputUserName = findViewById(R.id.login_userName);
    inputPassword = findViewById(R.id.login_password);
    findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only emptiness is checked. The first empty field is reported and no request is sent.
        if (TextUtils.isEmpty(inputUserName.getText().toString())) {
          showToast("请输入用户名");
          return;
        } else if (TextUtils.isEmpty(inputPassword.getText().toString())) {
          showToast("请输入密码");
          return;
        }
        LoginIn();
      }
    });

    findViewById(R.id.go_to_join).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(LoginActivity.this, JoinActivity.class));
        // The login screen closes when moving to registration, so backing out of JoinActivity does
        // not return here.
        finish();
      }
    });
  }

  private void LoginIn() {
    Map<String, String> params = new HashMap<>();
    params.put("name", inputUserName.getText().toString());
    params.put("password", inputPassword.getText().toString());
    OkHttpUtils.post()
        .params(params)
        .url(BaseApi.LOGIN_ADDRESS)
        .tag(this)
        .build()
        .execute(new StringCallback() {
          @Override
          public void onError(Call call, Exception e) {
            showToast("登录失败，请稍后重试");
            dismissLoadDialog();

          }

          @Override
          public void onResponse(Call call, String response) {
            try {
              JSONObject jsonObject = new JSONObject(response);
              // On code 0, the reply's data field holds the user id. The role arrives as a string
              // and is parsed to an int before it is stored, while the user name comes from the
              // input box rather than the reply.
              if (jsonObject.getInt("code") == 0) {
                MMKV mmkv = MMKV.defaultMMKV();
                mmkv.encode(Constant.USER_ID, jsonObject.getInt("data"));
                mmkv.encode(Constant.USER_NAME, inputUserName.getText().toString());
                mmkv.encode(Constant.USER_ROLE, Integer.parseInt(jsonObject.getString("role")));
                mmkv.encode(Constant.USER_HEAD_IMG, jsonObject.getString("avatar"));
                finish();
              } else {
                // Any other code shows the server's msg and leaves the screen open for another
                // try.
                showToast(jsonObject.getString("msg"));
              }

            } catch (JSONException e) {
              e.printStackTrace();
            }


          }

          @Override
          public void onBefore(Request request) {
            super.onBefore(request);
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
