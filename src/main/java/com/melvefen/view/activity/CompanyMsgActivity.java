/*
 * Shows company details handed over by the starting Intent: two text blocks from the "first" and
 * "second" extras and an image loaded from the "imageUrl" extra, with a back button that closes
 * the screen.
 */
package com.melvefen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvefen.R;
import com.melvefen.common.RootActivity;

public class CompanyMsgActivity extends RootActivity {
    ImageView back, companyImg;//返回按钮
    //公司信息
    TextView firstCompanyMsg, secondMsg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company_msg);
        initView();
        // Must follow initView, because initData writes into the views that initView binds.
        initData();
    }

    private void initView() {
        back = findViewById(R.id.company_msg_back);
        companyImg = findViewById(R.id.top_company_img);
        firstCompanyMsg = findViewById(R.id.company_msg_first);
        secondMsg = findViewById(R.id.company_msg_second);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();

        // A missing extra yields null, which setText shows as empty text.
        firstCompanyMsg.setText(intent.getStringExtra("first"));
        String second = intent.getStringExtra("second");
        secondMsg.setText(second);
        // Skipping the memory cache makes each opening reload the image rather than reuse an
        // in-memory copy, so a changed image at the same URL can appear.
        Glide.with(this)
                .asDrawable()
                .load(intent.getStringExtra("imageUrl"))
                .apply(new RequestOptions().skipMemoryCache(true))
                .into(companyImg);
    }
}
