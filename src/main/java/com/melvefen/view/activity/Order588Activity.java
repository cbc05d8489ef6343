/*
 * Shows a fixed layout whose only wired control is a back button that closes the activity.
 */
package com.melvefen.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.melvefen.R;
import com.melvefen.common.RootActivity;

public class Order588Activity extends RootActivity {
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_588);

    findViewById(R.id.order_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
}
