/*
 * Shows the signed-in user's profile and lets them change their avatar. Profile data comes from
 * AccountController.getUserInfo on create and again from onUserRefresh while the screen is
 * registered as an auth listener; both fill the same views and hide the grade and bank rows for
 * users whose isBethune is false. Changing the avatar runs through a popup, then the camera or
 * gallery, then the system crop activity, and finally an upload. The three onActivityResult steps
 * share one image file at the root of external storage. Avatar URLs add the current login token as
 * the "atk" query parameter.
 */
package com.meldarel.supeibao.ui.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.User;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.AuthStateChangedListener;
import com.meldarel.supeibao.controller.TaskListener;
import com.meldarel.supeibao.net.ImageLoadHelper;
import com.meldarel.supeibao.ui.BaseActivity;
import com.meldarel.supeibao.utils.LogUtils;
import com.meldarel.supeibao.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener, AuthStateChangedListener {

    private CircleImageView userIcon;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_idcard;
    private ImageView iv_grade;
    private ImageView iv_right;
    private TextView tv_number;
    private LinearLayout ll_bank;
    private LinearLayout ll_grade;
    private View layout_main;
    private View layout_action_bar;
    private View line_bank;
    private View line_grade;
    private AccountController accountController = AccountController.getInstance();
    /**
     * Filled when user data arrives. Until then it stays null, and the bind button refuses to open
     * SafePhoneActivity.
     */
    private String phone;// 用户电话号码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        // layout_main's height sets the photo popup height, and layout_action_bar is the anchor
        // the popup drops below.
        layout_main = findViewById(R.id.layout_main);
        layout_action_bar = findViewById(R.id.layout_action_bar);
        setTitle("个人信息");
        initView();
        // initView must run first, because the callback writes into the views it looks up.
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        LogUtils.d("api", "信息destory");
        // Removes the listener added in initView, so the controller stops calling onUserRefresh on
        // this closed screen.
        accountController.removeAuthStateChangeListener(this);
        super.onDestroy();
    }

    private void loadUserInfo() {
        accountController.getUserInfo(new TaskListener<User>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(User user) {
                phone = user.phone;
                tv_name.setText(user.name);
                tv_phone.setText(user.phone);
                tv_idcard.setText(user.crittype_info);
                tv_number.setText(user.critcode);
                if (!TextUtils.isEmpty(user.headimg)) {
                    // Builds the avatar URL as headimg plus "?atk=" plus the token, e.g.
                    // ".../a.jpg" with token "t1" gives ".../a.jpg?atk=t1". getCurrentLoginUser()
                    // must return a user here.
                    String imgurl = user.headimg + "?atk=" + accountController.getCurrentLoginUser().token;
                    DisplayImageOptions displayImageOptions = ImageLoadHelper.createCommentPersonImageOptions();
                    ImageLoadHelper.getImageLoader().displayImage(imgurl, userIcon, displayImageOptions);
                    LogUtils.d("头像", user.headimg);
                }
                // Grade 1 shows the VIP icon and any other grade the normal icon. When isBethune
                // is false the grade and bank rows and their dividers are set to GONE, and nothing
                // in this class makes them visible again.
                if (user.isBethune) {
                    if (user.user_grade == 1) {//等级
                        iv_grade.setImageResource(R.drawable.ic_vip);
                    } else {
                        iv_grade.setImageResource(R.drawable.ic_normal);
                    }
                } else {
                    ll_grade.setVisibility(View.GONE);
                    ll_bank.setVisibility(View.GONE);
                    line_bank.setVisibility(View.GONE);
                    line_grade.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                UIUtils.toast(reason);
            }

            @Override
            public void onTaskFinish() {

            }
        });
    }

    /**
     * These request codes tell the camera, gallery and crop results apart in onActivityResult.
     */
    private static final int REQ_CAMERA = 1;
    private static final int REQ_SELECT_FROM_ALBUM = 2;
    private static final int REQ_CLIP_PHOTO = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera writes to the file passed as EXTRA_OUTPUT. The crop starts only if the result
        // is RESULT_OK and that file exists.
        if (requestCode == REQ_CAMERA) {
            if (resultCode == RESULT_OK) {
                File file = new File(Environment.getExternalStorageDirectory() + "/peifubao_photo.jpg");
                LogUtils.debug("这个路径是:" + file.getAbsolutePath());
                if (file.exists()) {
                    photoClip(Uri.fromFile(file));
                }
            }
        } else if (requestCode == REQ_SELECT_FROM_ALBUM) {
            // The gallery result is used whenever data is non-null, with no resultCode check. A
            // cancel usually returns null data and ends the flow.
            if (data != null) {
                photoClip(data.getData());
            }
        } else if (requestCode == REQ_CLIP_PHOTO) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The "data" bitmap is available because the crop was asked for return-data.
                    // It is kept only to show locally once the upload succeeds.
                    final Bitmap photo = (Bitmap) extras.getParcelable("data");
                    // The upload sends the file the crop wrote through EXTRA_OUTPUT, not the
                    // bitmap. If that file is missing, nothing is uploaded and no message appears.
                    File file = new File(Environment.getExternalStorageDirectory(), "peifubao_photo.jpg");
                    if (file.exists()) {
                        accountController.uploadUserPhoto(file, new TaskListener<String>() {
                            @Override
                            public void onTaskStart() {

                            }

                            @Override
                            public void onTaskSuccess(String head) {
                                UIUtils.toast("添加头像成功");
                                // The new avatar appears only after the server accepts it, so a
                                // failed upload leaves the old image in place.
                                userIcon.setImageBitmap(photo);
                            }

                            @Override
                            public void onTaskFaild(int errorCode, String errorMsg) {
                                UIUtils.toast(errorMsg);
                            }

                            @Override
                            public void onTaskFinish() {

                            }
                        });
                    }
                }
            }
        }
    }

    private void initView() {

        userIcon = (CircleImageView) findViewById(R.id.iv_usericon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_idcard = (TextView) findViewById(R.id.tv_idcard);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_number = (TextView) findViewById(R.id.tv_number);
        iv_grade = (ImageView) findViewById(R.id.tv_grade);
        ll_bank = (LinearLayout) findViewById(R.id.ll_bank);
        ll_grade = (LinearLayout) findViewById(R.id.ll_grade);
        line_bank = findViewById(R.id.line_bank);
        line_grade = findViewById(R.id.line_grade);
        // The bind label, the avatar, its arrow and the bank row all go to onClick.
        findViewById(R.id.tv_bind).setOnClickListener(this);
        userIcon.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        ll_bank.setOnClickListener(this);
        // Shows the avatar cached on the login user right away, before the fresh profile arrives.
        String headimg = accountController.getCurrentLoginUser().headimg;
        if (!TextUtils.isEmpty(headimg)) {
            String imgurl = headimg + "?atk=" + accountController.getCurrentLoginUser().token;
            DisplayImageOptions displayImageOptions = ImageLoadHelper.createCommentPersonImageOptions();
            ImageLoadHelper.getImageLoader().displayImage(imgurl, userIcon, displayImageOptions);
            LogUtils.d("头像", headimg);
        }
        // Paired with the removal in onDestroy.
        accountController.addAuthStateChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_usericon:
                popupSelectPhoto();
                break;
            case R.id.iv_right:
                popupSelectPhoto();
                break;
            case R.id.tv_bind:
                // Blocks opening the bind screen until a phone number has loaded.
                if (TextUtils.isEmpty(phone)) {
                    UIUtils.toast("手机号为空");
                    return;
                }
                Intent bindIntent = new Intent(this, SafePhoneActivity.class);
                bindIntent.putExtra("phone", phone);
                startActivity(bindIntent);
                break;
            case R.id.ll_bank:
                Intent intent = new Intent(this, BankActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 选择添加照片方式的窗口
     */
    private void popupSelectPhoto() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_photo, null);
        // The popup spans the full width and the height of layout_main. Being focusable and
        // outside-touchable, with a background drawable set, lets a tap outside it dismiss it.
        final PopupWindow popupView = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, layout_main.getHeight());
        popupView.setFocusable(true);
        popupView.setOutsideTouchable(true);
        popupView.setBackgroundDrawable(new BitmapDrawable());

        view.findViewById(R.id.btn_takePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action dismisses the popup before starting the next activity, so it does
                // not stay on screen behind the result.
                popupView.dismiss();
                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "peifubao_photo.jpg")));
                startActivityForResult(intent, REQ_CAMERA);//拍照上传
            }
        });

        view.findViewById(R.id.btn_selectFromAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
                final Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQ_SELECT_FROM_ALBUM);//从相册上传
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();
            }
        });
        // Drops the popup from just below the action bar.
        popupView.showAsDropDown(layout_action_bar);//从指定控件下面弹出窗体
    }

    private void photoClip(Uri uri) {// 裁剪图片
        // Asks for a 1:1 crop scaled to 50x50, returns the bitmap in the result extras and writes
        // to the shared photo file, overwriting it. If no crop activity exists, a toast appears
        // and the avatar flow stops.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        // 输出图片大小
        cropIntent.putExtra("outputX", 50);
        cropIntent.putExtra("outputY", 50);
        cropIntent.putExtra("return-data", true);
        cropIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "peifubao_photo.jpg")));
        try {
            startActivityForResult(cropIntent, REQ_CLIP_PHOTO);
        } catch (ActivityNotFoundException e) {
            UIUtils.toast("未知原因不能裁剪图片");
        }
    }

    /**
     * Login and sign-out events need no action on this screen.
     */
    @Override
    public void onLogin(User user) {

    }

    @Override
    public void onSignOut() {

    }

    @Override
    public void onUserRefresh(User user) {
        // Repeats the success handling in loadUserInfo, so any change to how the profile is shown
        // must be made in both places.
        phone = user.phone;
        tv_name.setText(user.name);
        tv_phone.setText(user.phone);
        tv_idcard.setText(user.crittype_info);
        tv_number.setText(user.critcode);
        if (!TextUtils.isEmpty(user.headimg)) {
            String imgurl = user.headimg + "?atk=" + accountController.getCurrentLoginUser().token;
            DisplayImageOptions displayImageOptions = ImageLoadHelper.createCommentPersonImageOptions();
            ImageLoadHelper.getImageLoader().displayImage(imgurl, userIcon, displayImageOptions);
            LogUtils.d("头像", user.headimg);
        }
        if (user.isBethune) {
            if (user.user_grade == 1) {//等级
                iv_grade.setImageResource(R.drawable.ic_vip);
            } else {
                iv_grade.setImageResource(R.drawable.ic_normal);
            }
        } else {
            ll_grade.setVisibility(View.GONE);
            ll_bank.setVisibility(View.GONE);
            line_bank.setVisibility(View.GONE);
            line_grade.setVisibility(View.GONE);
        }
    }
}
