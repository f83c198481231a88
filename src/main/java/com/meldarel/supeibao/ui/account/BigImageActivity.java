/*
 * Full-screen viewer for a head image. It reads the "headimg" extra, appends "?atk=" plus the
 * current user's token, and loads the result into iv_bigimg through the shared ImageLoader, using
 * the same options as the account avatar. A missing or empty extra shows a toast instead. It
 * extends plain Activity, so it has no BaseActivity title bar.
 */
package com.meldarel.supeibao.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.net.ImageLoadHelper;
import com.meldarel.supeibao.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BigImageActivity extends Activity {

    private ImageLoader imageLoader = ImageLoadHelper.getImageLoader();
    private AccountController accountController = AccountController.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigimage);
        ImageView imageView = (ImageView) findViewById(R.id.iv_bigimg);


        String headimg = getIntent().getStringExtra("headimg");
        if (!TextUtils.isEmpty(headimg)) {
            // The token comes from getCurrentLoginUser(), so this path expects a current user to
            // be set.
            String imgurl = headimg + "?atk=" + accountController.getCurrentLoginUser().token;
            DisplayImageOptions displayImageOptions = ImageLoadHelper.createCommentPersonImageOptions();
            imageLoader.displayImage(imgurl, imageView, displayImageOptions);
        }else {
            UIUtils.toast("没大图");
        }

    }
}
