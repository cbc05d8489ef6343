/*
 * Collects a free-quote request (name, phone, address, area and a space type) and sends it to the
 * server. onCreate inflates the layout, then initView binds the widgets and pads the top of the
 * screen for the translucent status bar, then initData wires the listeners. The spinner listener
 * keeps the chosen type in selectType. The submit button checks every input in order and only then
 * calls upLoadData, which sends a GET request and clears the text fields when the server answers
 * with code 0.
 */
package com.melvefen.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvefen.R;
import com.melvefen.common.BaseApi;
import com.melvefen.common.Constant;
import com.melvefen.common.RootActivity;
import com.melvefen.utils.MelveFenUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeOfferActivity extends RootActivity {

  EditText customerName;

  EditText customerPhone;

  EditText customerAddress;

  EditText customerSpace;

  TextView getFreeOffer;

  Spinner spinner;

  ImageView back;

  /**
   * Text of the current spinner item. It stays null until the spinner reports a selection and goes
   * back to null when nothing is selected.
   */
  String selectType = null;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_free_offer);
    // A translucent status bar lets the layout draw underneath it, which is why initView sizes a
    // placeholder view to the bar height.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    initView();
    initData();
  }

  private void initView() {
    customerName = findViewById(R.id.get_free_name);
    customerPhone = findViewById(R.id.get_free_phone);
    customerAddress = findViewById(R.id.get_free_address);
    customerSpace = findViewById(R.id.get_free_space);
    getFreeOffer = findViewById(R.id.get_free_pay);
    spinner = findViewById(R.id.get_free_type);
    back = findViewById(R.id.free_offer_back);
    // Size the placeholder view to the status bar height
    ViewGroup.LayoutParams params = findViewById(R.id.view_status_bar).getLayoutParams();
    params.height = MelveFenUtils.getStatusBarHeight(this);
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    findViewById(R.id.view_status_bar).setLayoutParams(params);
    // Requests dark status bar icons so they stay visible over a light background behind the bar.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
  }

  private void initData() {
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectType = parent.getItemAtPosition(position).toString();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        selectType = null;
      }
    });

    getFreeOffer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The checks run top to bottom and stop at the first failure, so one tap shows one toast.
        // For example, an empty name is reported even when the phone is also empty.
        if (TextUtils.isEmpty(customerName.getText().toString())) {
          showToast("请输入您的姓名");
          return;
        } else if (TextUtils.isEmpty(customerPhone.getText().toString())) {
          showToast("请输入您的联系方式");
          return;
        } else if (!MelveFenUtils.isMobile(customerPhone.getText().toString())) {
          showToast("请输入正确的手机号");
          return;
        } else if (TextUtils.isEmpty(customerAddress.getText().toString())) {
          showToast("请输入您的项目地址");
          return;
        } else if (TextUtils.isEmpty(customerSpace.getText().toString())) {
          showToast("请输入您的项目面积");
          return;
        } else if (TextUtils.isEmpty(selectType) || selectType.equals("请选择空间类型")) {
          showToast("请选择的项目空间类型");
          return;
        }


        upLoadData();
      }
    });

    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  private void upLoadData() {
    Map<String, String> params = new HashMap<>();
    //姓名、电话、地址、面积、类型
    params.put("name", customerName.getText().toString());
    params.put("phone", customerPhone.getText().toString());
    params.put("address", customerAddress.getText().toString());
    params.put("area", customerSpace.getText().toString());
    // selectType is not null here because the click handler returns earlier when it is empty.
    params.put("type", selectType);

    // onBefore shows the loading dialog and onAfter hides it, so the dialog covers the whole
    // request.
    OkHttpUtils.get()
        .tag(this)
        .url(BaseApi.GET_OFFER)
        .params(params)
        .build()
        .execute(new StringCallback() {
          @Override
          public void onError(Call call, Exception e) {
            showToast(Constant.ERROR_MSG);
            dismissLoadDialog();
          }

          @Override
          public void onResponse(Call call, String response) {
            try {
              JSONObject jsonObject = new JSONObject(response);
              // Only code 0 counts as success. The four text fields are cleared, so a second tap
              // fails validation instead of sending the same data again. The spinner keeps its
              // choice.
              if (jsonObject.getInt("code") == 0) {
                customerSpace.setText("");
                customerAddress.setText("");
                customerPhone.setText("");
                customerName.setText("");
                showToast("提交成功，我们稍后与您联系");

              } else {
                showToast(Constant.ERROR_MSG);
              }
            } catch (JSONException e) {
              e.printStackTrace();
              // The parse exception's own text is what the user sees.
              showToast(e.toString());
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
