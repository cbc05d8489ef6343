/*
 * Registers a new account from a phone number, a verification code and a password typed twice.
 * Tapping the code button checks the phone format, starts a countdown and asks for a code with a
 * GET request. Tapping join checks the fields and POSTs the phone, password and code. On the
 * server's success code, the returned user id, the phone as user name and role 3 are stored in the
 * default MMKV instance, and the screen closes. The countdown is cancelled in onDestroy.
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
import com.melvefen.utils.CountDownTimerUtils;
import com.melvefen.utils.MelveFenUtils;
import com.tencent.mmkv.MMKV;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinActivity extends RootActivity implements View.OnClickListener {
  EditText userPhone;

  EditText joinCode;

  EditText joinPassword;

  EditText okPassword;

  TextView getCode;

  TextView joinBtn;

  TextView fuwu;


  /**
   * Countdown tied to the get-code button, built in initView with 60000 ms in total and a 1000 ms
   * interval, which gives sixty one-second steps.
   */
  CountDownTimerUtils countDownTimerUtils;


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_join);
    initView();

  }

  private void initView() {
    userPhone = findViewById(R.id.input_phone);
    joinCode = findViewById(R.id.input_code);
    joinPassword = findViewById(R.id.join_password);
    okPassword = findViewById(R.id.join_ok_password);
    getCode = findViewById(R.id.get_code);
    joinBtn = findViewById(R.id.join_btn);
    countDownTimerUtils = new CountDownTimerUtils(getCode, 60000, 1000);
    fuwu = findViewById(R.id.fuwu);

    fuwu.setOnClickListener(this);
    joinBtn.setOnClickListener(this);
    getCode.setOnClickListener(this);
  }

  @Override
  protected void onDestroy() {
    // Stops the countdown before the activity is torn down.
    countDownTimerUtils.cancel();
    super.onDestroy();
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.join_btn:
        // Fields are checked in order and the first failure is shown. Here the phone is only
        // checked for being empty, not for its format, and the two passwords must match exactly.
        if (TextUtils.isEmpty(userPhone.getText().toString())) {
          showToast(R.string.input_username2);
          return;
        } else if (TextUtils.isEmpty(joinCode.getText().toString())) {
          showToast(R.string.join_code);
          return;
        } else if (TextUtils.isEmpty(joinPassword.getText().toString())) {
          showToast(R.string.input_password);
          return;
        } else if (!joinPassword.getText().toString().equals(okPassword.getText().toString())) {
          showToast(R.string.input_ok_password);
          return;
        }

        upLoadData();
        break;
      case R.id.get_code:
        if (MelveFenUtils.isMobile(userPhone.getText().toString())) {
          // The timer starts before the request is sent and does not depend on the reply.
          countDownTimerUtils.start();
          getCode();
        } else {
          showToast("请输入正确的手机号");
        }
        break;
    }
  }


  private void getCode() {
    Map<String, String> params = new HashMap<>();
    params.put("phone", userPhone.getText().toString());
    OkHttpUtils.get()
        .tag(this)
        .params(params)
        .url(BaseApi.GET_CODE)
        .build()
        .execute(new StringCallback() {
          @Override
          public void onError(Call call, Exception e) {
            showToast(Constant.ERROR_MSG);
          }

          @Override
          public void onResponse(Call call, String response) {
            try {
              JSONObject jsonObject = new JSONObject(response);
              int code = jsonObject.getInt("code");
              // Code 0 and code 1 each show a toast. Any other code, or a reply that cannot be
              // parsed, shows nothing.
              if (code == 0) {
                showToast("获取成功");
              } else if (code == 1) {
                showToast("获取失败");
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }

          }
        });
  }

  private void upLoadData() {
    Map<String, String> params = new HashMap<>();
    params.put("phone", userPhone.getText().toString());
    // Either password field would do, since onClick only reaches upLoadData when both match.
    params.put("passwd", okPassword.getText().toString());
    params.put("verify", joinCode.getText().toString());

    OkHttpUtils.post()
        .tag(this)
        .url(BaseApi.JOIN_IN)
        .params(params)
        .build()
        .execute(new StringCallback() {
          @Override
          public void onError(Call call, Exception e) {
            showToast(Constant.ERROR_MSG);
          }

          @Override
          public void onResponse(Call call, String response) {
            try {
              JSONObject jsonObject = new JSONObject(response);
              // For this request, code 4 is the success value. Role 3 is a fixed value, not read
              // from the reply.
              if (jsonObject.getInt("code") == 4) {
                MMKV mmkv = MMKV.defaultMMKV();
                mmkv.encode(Constant.USER_ID, jsonObject.getInt("userid"));
                mmkv.encode(Constant.USER_NAME, userPhone.getText().toString());
                mmkv.encode(Constant.USER_ROLE, 3);
                finish();
              }
              // The server's msg is shown for every reply that parses, including success, where it
              // runs after finish has been called.
              showToast(jsonObject.getString("msg"));


            } catch (JSONException e) {
              e.printStackTrace();
            }

          }
        });
  }
}
