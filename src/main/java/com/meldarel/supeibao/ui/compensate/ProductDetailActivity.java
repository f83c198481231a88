/*
 * Product detail screen: it inflates its layout, sets a fixed title from resources, and looks up
 * text views for company, category, time, description and note.
 */
package com.meldarel.supeibao.ui.compensate;

import android.os.Bundle;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.ui.BaseActivity;

/**
 * 产品详情界面
 *
 */
public class ProductDetailActivity extends BaseActivity {

    private TextView tv_companyName;
    private TextView tv_categoryName;
    private TextView tv_time;
    private TextView tv_productDesc;
    private TextView tv_productNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        // The views are stored in fields, but nothing in this class gives them any text.
        tv_companyName = (TextView) findViewById(R.id.tv_companyName);
        tv_categoryName = (TextView) findViewById(R.id.tv_categoryName);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_productDesc = (TextView) findViewById(R.id.tv_productDesc);
        tv_productNote = (TextView) findViewById(R.id.tv_productNote);

        setTitle(R.string.title_productDetail);
    }
}
