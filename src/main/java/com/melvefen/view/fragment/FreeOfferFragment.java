/*
 * Collects a customer's name, phone, address, area and space type and sends them to the free-quote
 * endpoint as GET request parameters. The spinner listener keeps selectType matched to the chosen
 * item. The submit handler checks the fields in a fixed order and stops at the first problem with
 * a toast; only when all checks pass does it call upLoadData. A loading dialog covers the request
 * from onBefore to onAfter. A reply with code 0 clears the four text fields. Nothing is fetched
 * lazily, so lazyLoad is empty.
 */
package com.melvefen.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvefen.R;
import com.melvefen.common.BaseApi;
import com.melvefen.common.Constant;
import com.melvefen.common.RootLazyFragment;
import com.melvefen.utils.MelveFenUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取免费报价单
 */

public class FreeOfferFragment extends RootLazyFragment {

    EditText customerName;
    EditText customerPhone;
    EditText customerAddress;
    EditText customerSpace;
    TextView getFreeOffer;
    /**
     * Text of the spinner's current item, or null when nothing is selected. It is checked before
     * submitting.
     */
    String selectType = null;
    Spinner spinner;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_free_offer, null);
        view.findViewById(R.id.free_offer_back).setVisibility(View.GONE);
        customerName = view.findViewById(R.id.get_free_name);
        customerPhone = view.findViewById(R.id.get_free_phone);
        customerAddress = view.findViewById(R.id.get_free_address);
        customerSpace = view.findViewById(R.id.get_free_space);
        getFreeOffer = view.findViewById(R.id.get_free_pay);
        spinner = view.findViewById(R.id.get_free_type);

        // Calls the private no-argument overload, which wires the spinner and the submit button.
        // This is not the inherited initView with parameters.
        initView();
        //设置状态栏占位高度
        ViewGroup.LayoutParams linearParams = view.findViewById(R.id.view_status_bar).getLayoutParams();
        linearParams.height= MelveFenUtils.getStatusBarHeight(mContext);
        linearParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
        view.findViewById(R.id.view_status_bar).setLayoutParams(linearParams);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //状态栏使用深色图标
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void initView(){
        //监听spinner选择事件
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the item's text as is, so the placeholder entry is stored too and has to
                // be rejected on submit.
                selectType = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectType = null;
            }
        });
        //点击获取免费报价
        getFreeOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing check is reported. For example, a blank name hides a
                // wrong phone number.
                if (TextUtils.isEmpty(customerName.getText().toString())){
                    showToast("请输入您的姓名");
                    return;
                }
                if (TextUtils.isEmpty(customerPhone.getText().toString())){
                    showToast("请输入您的联系方式");
                    return;
                }
                // Reached only with a non-empty phone. MelveFenUtils.isMobile decides which
                // numbers pass.
                if (!MelveFenUtils.isMobile(customerPhone.getText().toString())){
                    showToast("请输入正确的手机号");
                    return;
                }
                if(TextUtils.isEmpty(customerAddress.getText().toString())){
                    showToast("请输入您的项目地址");
                    return;
                }
                // Area is only checked for being non-empty and is sent exactly as typed.
                if(TextUtils.isEmpty(customerSpace.getText().toString())){
                    showToast("请输入您的项目面积");
                    return;
                }
                // Rejects both no selection and the spinner's placeholder text 请选择空间类型.
                if (TextUtils.isEmpty(selectType) || selectType.equals("请选择空间类型")){
                    showToast("请选择的项目空间类型");
                    return;
                }
                upLoadData();
            }
        });

    }

    /**
     * 上传客户信息数据
     */
    private void upLoadData(){
        // Values are read again from the fields at send time. selectType has passed the checks, so
        // it is non-null here.
        Map<String, String> params = new HashMap<>();
        params.put("name",customerName.getText().toString());
        params.put("phone",customerPhone.getText().toString());
        params.put("address",customerAddress.getText().toString());
        params.put("area",customerSpace.getText().toString());
        params.put("type",selectType);
        OkHttpUtils
                .get()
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
                            JSONObject jsonResponse = new JSONObject(response);
                            // Only code 0 counts as success. Any other code shows the generic
                            // error message.
                            if (jsonResponse.getInt("code")==0){
                                // Clears the text inputs for a new request. selectType and the
                                // spinner keep their selection.
                                customerSpace.setText("");
                                customerAddress.setText("");
                                customerPhone.setText("");
                                customerName.setText("");
                                showToast("提交成功，我们稍后与您联系");
                            }else {
                                showToast(Constant.ERROR_MSG);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply shows no toast and only closes the dialog, which
                            // onAfter also does.
                            dismissLoadDialog();
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The dialog shown before sending is closed in onAfter once the request
                        // finishes.
                        showLoadDialog();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissLoadDialog();
                    }
                });
    }

    /**
     * 懒加载
     */
    @Override
    protected void lazyLoad() {

    }
}
