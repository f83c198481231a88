/*
 * Shows the claim documents and payout status for one policy item, which arrives as the "bill"
 * extra. It is driven by that item's status. Not-submitted and empty items get an editable photo
 * list backed by GroupSheetAdapter; every other status gets a history list backed by
 * WorkflowStatusAdapter. init asks SheetController for a SheetDetail and fills sheetsByCategory.
 * The camera and image-detail screens report back through onActivityResult, which changes those
 * same category lists. After each load or change, setSubmitButtonShowStatus recomputes canUpload
 * and setUploadTip recounts failed and blurry images. Submit checks the amount, then calls upMoney
 * and uploadBills, and loadSuccess reports per-file progress into the dialog.
 */
package com.meldarel.supeibao.ui.compensate;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.HandleRecord;
import com.meldarel.supeibao.bean.HandleRecordOfSheet;
import com.meldarel.supeibao.bean.PhotoInfo;
import com.meldarel.supeibao.bean.SheetDetail;
import com.meldarel.supeibao.bean.SheetImage;
import com.meldarel.supeibao.bean.SheetImageByCategory;
import com.meldarel.supeibao.bean.SheetItem;
import com.meldarel.supeibao.bean.User;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.CardType;
import com.meldarel.supeibao.controller.SheetController;
import com.meldarel.supeibao.controller.TaskListener;
import com.meldarel.supeibao.net.API;
import com.meldarel.supeibao.ui.BaseActivity;
import com.meldarel.supeibao.ui.NewsDetailActivity;
import com.meldarel.supeibao.ui.compensate.adapter.GroupSheetAdapter;
import com.meldarel.supeibao.ui.document.adapter.WorkflowStatusAdapter;
import com.meldarel.supeibao.utils.LogUtils;
import com.meldarel.supeibao.utils.UIUtils;
import com.zennetix.framework.log.LogPrinter;
import com.zennetix.framework.widget.AutoListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 理赔单据上传及赔付状态
 */
public class SheetUploadActivity extends BaseActivity implements GroupSheetAdapter.SheetHanldeListener,SheetController.LoadSuccessListener{
	/** 拍照 */
	public static final int REQUEST_CODE_TAKE_PHOTO = 1;
	/** 查看大图 */
	public static final int REQUEST_CODE_SHOW_SHEET_DETAIL = 2;
	/** 该产品对象 */
	private SheetItem sheetItem;
	/**
	 * 操作记录
	 */
	private List<HandleRecord> workflowStatus = new ArrayList<HandleRecord>();

	/** 操作记录适配器 */
	private WorkflowStatusAdapter workflowStatusAdapter;
	/** 列表 */
	private ListView layout_hasUpload;

	/** 可上传 */
	private View layout_notUpload;
	/** 清晰度 */
	private View layout_blurTip;
	/** 上传失败提示 */
	private View layout_uploadFaildTip;
	/** 加载进度条 */
	private View progressBar;
	/** 清晰度 */
	private TextView tv_blurTip;
	/** 上传失败提示 */
	private TextView tv_uploadFaildTip;

	/* 可上传项 */
	private AutoListView lv_sheets;
	/**
	 * Created in onCreate only for the not-submitted and empty statuses, so it stays null for all
	 * others; the failure handler checks for null before refreshing it.
	 */
	private GroupSheetAdapter groupSheetAdapter;
	/** 报案单数据,按一个case的分类进行分组 */
	private ArrayList<SheetImageByCategory> sheetsByCategory = new ArrayList<SheetImageByCategory>();
	/** 提交 */
	private Button btn_submit;
	/** 录入钱数 */
	private EditText input_money;
	/** 当前点击拍照按钮的适配器 */
	private GroupSheetAdapter.ChildSheetAdapter currentAddImageAdapter;
	/** 控制类 */
	private SheetController sheetController = SheetController.getInstance();
	/** 该案例详情 */
	private SheetDetail sheetDetail;
	/** 当前点击查看大图的适配器 */
	private GroupSheetAdapter.ChildSheetAdapter currentShowChildSheetAdapter;
	/** 当前查看的大图是第几组 */
	private int showImageDetailAtGroupPisition;
	/** 是否可上传 */
	private boolean canUpload = false;
	/** 上传时出现加载中框 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compensate_sheet_upload);
		layout_notUpload = findViewById(R.id.layout_notUpload);
		layout_hasUpload = (ListView) findViewById(R.id.lv_hasUpload);
		layout_uploadFaildTip = findViewById(R.id.layout_uploadFaildTip);
		layout_blurTip = findViewById(R.id.layout_blurTip);
		progressBar = findViewById(R.id.progressBar);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_uploadFaildTip = (TextView) findViewById(R.id.tv_uploadFaildTip);
		tv_blurTip = (TextView) findViewById(R.id.tv_blurTip);
		input_money = (EditText) findViewById(R.id.et_money);
		// Keeps the amount field to at most one dot and two decimals by clearing the whole field
		// on a bad edit. Clearing fires this watcher again with an empty string, which passes
		// every check, so it does not loop.
		input_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An index of 0 means the text starts with a dot, e.g. ".5", which is rejected at
				// once.
				if (input_money.getText().toString().indexOf(".") == 0) {
					UIUtils.toast("小数点不能开头或结尾");
					input_money.setText("");
				} else {
					int dotCount = 0;
					// 首先保证只有一个小数点，可以保证小数点的位数
					String editString = input_money.getText().toString();
					char[] tempChars = editString.toCharArray();
					for (int i = 0; i < tempChars.length; i++) {
						if (tempChars[i] == '.') {
							dotCount++;
						}
					}
					if (dotCount > 1) {
						UIUtils.toast("非法输入，请重新输入");
						input_money.setText("");
					} else {
						if (dotCount == 1) {
							// The split takes a regex, so the dot is escaped. Trailing empty parts
							// are dropped, so "5." gives one part and skips the decimal check;
							// "12.345" gives ["12","345"] and is cleared because 345 has three
							// digits.
							String[] moneyStr = editString.split("\\.");
							if (moneyStr.length == 2) {
								if (moneyStr[1].length() > 2) {
									UIUtils.toast("限制两位小数位");
									input_money.setText("");
								}
							}
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		addTitleRightButton();
		sheetItem = getIntent().getParcelableExtra("bill");
		if (sheetItem == null) {
			UIUtils.toast("获取产品信息失败!");
			finish();
		}
		else {
			// 设置按钮事件
			btn_submit.setOnClickListener(btnSubmitClick);
			setTitle("赔付状态");
			sheetController.setLoadSuccessListener(this);
			// lv_sheets is looked up only in this branch, so it is set only for editable statuses.
			if (sheetItem.status == SheetItem.STATUS_NO_SUBMIT ||sheetItem.status == SheetItem.STATUS_EMPTY) {
				layout_notUpload.setVisibility(View.VISIBLE);
				layout_hasUpload.setVisibility(View.GONE);
				lv_sheets = (AutoListView) findViewById(R.id.lv_sheets);
				groupSheetAdapter = new GroupSheetAdapter(this, sheetsByCategory, sheetItem.status);
				groupSheetAdapter.setSheetHanldeListener(this);
				lv_sheets.setAdapter(groupSheetAdapter);
			} else {
				layout_notUpload.setVisibility(View.GONE);
				layout_hasUpload.setVisibility(View.VISIBLE);
			}
			init();
		}
	}

	/**
	 * 根据是否可上传设置提交按钮是否显示
	 */
	private void setSubmitButtonShowStatus() {
		// Editable statuses: count the chosen categories that hold at least one real image. The
		// break makes each category count once. Submit is enabled only if that count equals
		// sheetDetail.isChooseCount; for example, 3 chosen with 2 having images gives 2 ≠ 3, so
		// the button turns grey. It reads sheetDetail, which init's success path sets first.
		if (sheetItem.status == SheetItem.STATUS_NO_SUBMIT ||sheetItem.status == SheetItem.STATUS_EMPTY)
		{// 提交
			btn_submit.setVisibility(View.VISIBLE);
			int hasImageCategoryCount = 0;
			for (SheetImageByCategory category : sheetsByCategory) {
				if (category.isChoose) {
					for (SheetImage image : category.sheetsImage) {
						if (image.type == SheetImage.TYPE_IMAGE) {// 该分类下有图片
							hasImageCategoryCount++;
							break;
						}
					}
				}
			}
			// 选中的分类都有图片才可提交
			if (hasImageCategoryCount == sheetDetail.isChooseCount) {
				canUpload = true;
				btn_submit.setBackgroundColor(getResources().getColor(R.color.orange));
			} else {
				canUpload = false;
				btn_submit.setBackgroundColor(getResources().getColor(R.color.lightGray));
			}
		}
		else if (sheetItem.status == SheetItem.STATUS_HAS_PROBLEM || sheetItem.status == SheetItem.STATUS_TEMPORATY_HAS_PROBLEM || sheetItem.status == SheetItem.STATUS_RETURN) {// 可上传
			// Problem and returned statuses: each category flagged hasProblem must hold at least
			// one image not yet uploaded. The first flagged category with none disables submit and
			// returns, e.g. a flagged group whose two images are both uploaded.
			btn_submit.setVisibility(View.VISIBLE);
			for (SheetImageByCategory category : sheetsByCategory) {
				int unUploadCount = 0;
				for (SheetImage image : category.sheetsImage) {
					// 是图片并且未上传的数量
					if (image.uploadStatus == SheetImage.UPLOAD_NOT_DO && image.type == SheetImage.TYPE_IMAGE) {
						unUploadCount++;
					}
				}
				if (category.hasProblem && unUploadCount==0) {
					canUpload = false;
					btn_submit.setBackgroundColor(getResources().getColor(R.color.lightGray));
					return;
				}
			}
			canUpload = true;
			btn_submit.setBackgroundColor(getResources().getColor(R.color.orange));
		}
		else {
			// Any other status hides the button and blocks submit.
			canUpload = false;
			btn_submit.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the product detail page inside NewsDetailActivity, using a URL built from the
	 * logged-in user's token and the policy number; logged-out users only get a toast.
	 */
	private View.OnClickListener btnCompensateDetailClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!AccountController.getInstance().isLogin()) {
				UIUtils.toast("未登陆用户不能操作!");
				return;
			}
			User user = AccountController.getInstance().getCurrentLoginUser();
			Intent intent = new Intent(SheetUploadActivity.this,NewsDetailActivity.class);
			intent.putExtra("title", "产品详情");
			intent.putExtra("url", API.sheetDetail(user.token,sheetItem.policyno));
			startActivity(intent);
		}
	};

	/**
	 * 提交
	 */
	private View.OnClickListener btnSubmitClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// canUpload is the only gate on submitting; it is recomputed after every load, photo
			// and image edit.
			if (!canUpload) {
				UIUtils.toast("请完整提交赔付资料!");
				return;
			}
			else {
				if (sheetItem.status == SheetItem.STATUS_NO_SUBMIT ||sheetItem.status == SheetItem.STATUS_EMPTY) {//上传案件之前把钱数上传
					if(input_money.getText().length() == 0){
						UIUtils.toast("请填写期望赔付金额!");
						return;
					}
					String inputMoney = input_money.getText().toString();
					// Amount check traced: "500.5" splits into ["500","5"]; 500 is not above 500,
					// but 500 with a positive fraction is rejected. "499.99" passes unchanged.
					// "300." is one part with a dot, so the trailing dot is cut to "300" before
					// the limit check.
					String[] money = inputMoney.split("\\.");
					if (money.length ==2) {
						if(Integer.parseInt(money[0])>500){
							UIUtils.toast("赔付金额不能超过500元");
							return;
						}else if(Integer.parseInt(money[0])==500 && Integer.parseInt(money[1])>0){
							UIUtils.toast("赔付金额不能超过500元");
							return;
						}else{
							// The watcher already clears input with more than two decimals, so
							// this cut only repeats that limit.
							if (money[1].length() >2) {
								money[1]= money[1].substring(0, 2);
							}
							inputMoney = money[0]+"."+money[1];
							LogUtils.d("money", inputMoney);
						}
					} else {
						if (inputMoney.contains(".")) {
							LogUtils.d("money", "末尾点");
							inputMoney = inputMoney.substring(0,
									inputMoney.length() - 1);
							if (Integer.parseInt(inputMoney) > 500) {
								UIUtils.toast("赔付金额不能超过500元");
								return;
							}
						} else if (Integer.parseInt(inputMoney) > 500) {
							UIUtils.toast("赔付金额不能超过500元");
							return;
						}
					}
					
					// Sends the amount and only logs the reply. uploadBills is called right after
					// this returns, without waiting for its success callback.
					sheetController.upMoney(inputMoney, sheetDetail.case_id, new TaskListener<String>() {

						@Override
						public void onTaskStart() {

						}

						@Override
						public void onTaskSuccess(String t) {
							LogUtils.d("money", t);
						}

						@Override
						public void onTaskFaild(int errorCode, String msg) {
							UIUtils.toast(msg);
						}

						@Override
						public void onTaskFinish() {

						}
					});
				}
				// Sends every category's images for the case. onTaskStart resets the progress
				// counter before the dialog appears, so loadSuccess starts counting from 1.
				sheetController.uploadBills(sheetItem.policyno,String.valueOf(sheetDetail.case_id), sheetsByCategory, new TaskListener<Integer>() {

					@Override
					public void onTaskStart() {
						loadSuccessSize = 0;
						dialog = ProgressDialog.show(SheetUploadActivity.this, null, "正在上传...", true, false);
					}

					@Override
					public void onTaskSuccess(Integer newStatus) {
						UIUtils.toast("上传成功!");
						LogPrinter.debug("旧ID:"+sheetItem.status);
						LogPrinter.debug("牛ID:"+newStatus);
						// The screen reloads only when the server reports a new status. The button
						// is re-evaluated under the new status, then init rebuilds the lists.
						if (sheetItem.status != newStatus) {
							sheetItem.status = newStatus;
							setSubmitButtonShowStatus();
							init();
						}
					}

					@Override
					public void onTaskFaild(int errorCode, String msg) {
						// 部分单据上传失败
						if (errorCode == 1024) {
							// Refreshing the adapter shows the per-image upload states the
							// controller left on the images, and setUploadTip recounts the
							// failures for the tip.
							if (groupSheetAdapter != null) {
								groupSheetAdapter.notifyDataSetChanged();
							}
							setUploadTip();
							UIUtils.toast("部分单据上传失败,请重新提交审核!");
						}
						else {
							UIUtils.toast("上传失败," + msg);
						}
					}

					@Override
					public void onTaskFinish() {
						// Runs after success or failure, so the dialog shown in onTaskStart is
						// always closed.
						if (dialog != null)
							dialog.dismiss();
					}
				});
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result: each returned photo becomes a SheetImage tagged with the category value
		// and case id. It is added to the category's own list and saved through saveBillImages.
		// The group index comes from the adapter stored in onAddSheetClick.
		if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
			if (resultCode == CameraActivity.RESULT_CODE_SELECT_IMAGE) {// 拍照成功
				if (currentAddImageAdapter != null) {
					// 拍照后保存数据
					SheetImageByCategory sheetImageByCategory = sheetsByCategory.get(currentAddImageAdapter.getGroupPosition());
					ArrayList<SheetImage> billItems = sheetImageByCategory.sheetsImage;
					ArrayList<SheetImage> newBiils = new ArrayList<SheetImage>();
					@SuppressWarnings("unchecked")
					ArrayList<PhotoInfo> photos = (ArrayList<PhotoInfo>) data.getSerializableExtra("images");
					ArrayList<SheetImage> saveImages = new ArrayList<SheetImage>();// 需要保存的图片数据
					for (PhotoInfo photo : photos) {
						SheetImage billItem = new SheetImage();
						billItem.type = SheetImage.TYPE_IMAGE;
						billItem.localFullFileName = photo.localFullFileName;
						billItem.category = sheetImageByCategory.categoryValue;
						billItem.setBillNo(String.valueOf(sheetDetail.case_id));
						billItem.setIsSharp(photo.isSharp);
						LogUtils.debug("photo_info", photo.localFullFileName+"   "+photo.isSharp+"传过来的图片的信息");
						billItems.add(billItem);
						saveImages.add(billItem);
					}
					sheetController.saveBillImages(String.valueOf(sheetDetail.case_id), saveImages);// 保存所拍的照片
					// The add slot stays only while the list is below MAX_IMAGE_COUNT.
					boolean canAdd = billItems.size() < SheetController.MAX_IMAGE_COUNT;
					currentAddImageAdapter.setData(billItems, canAdd);
					setSubmitButtonShowStatus();// 设置提交按钮的状态
					setUploadTip();// 显示提示内容
				}
			}
		}
		else if (requestCode == REQUEST_CODE_SHOW_SHEET_DETAIL) {
			if (data != null && currentShowChildSheetAdapter != null) {
				// Detail result: the group's list is emptied and refilled in place rather than
				// replaced. The category object keeps the same list, so sheetsByCategory and the
				// adapter see the new contents.
				if (resultCode == SheetImagesDetailActivity.RESULT_CODE_DELETE_or_REPHOROT) {// 删除或者插入都回调这个,带出新添加的图片和删除的图片
					ArrayList<SheetImage> billItems = data.getParcelableArrayListExtra("sheetsImage");
					ArrayList<SheetImage> deleteImages = data.getParcelableArrayListExtra("deleteImages");
					// 重置所有大图界面传过来的数据
					ArrayList<SheetImage> items = sheetDetail.sheetImages.get(showImageDetailAtGroupPisition).sheetsImage;
					items.clear();
					items.addAll(billItems);
					// 重新设置子节点适配器
					SheetImageByCategory group = sheetDetail.sheetImages.get(showImageDetailAtGroupPisition);
					currentShowChildSheetAdapter.setData(items, group.canAdd(sheetItem.status));

					// Only images removed in the detail screen are deleted through the controller;
					// the kept ones are already back in the list.
					if (deleteImages.size() > 0) {
						sheetController.deleteBillImages(deleteImages);
					}
					setSubmitButtonShowStatus();// 重置提交按钮状态
					setUploadTip();// 刷新提示语
				}
			}
		}
	}

	/**
	 * 增加标题右边的按钮
	 */
	private void addTitleRightButton() {
		// Builds a white 14dp text button and places it on the right of the title bar; a tap opens
		// the product detail.
		TextView btn_compensateDetail = new TextView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		btn_compensateDetail.setLayoutParams(params);
		btn_compensateDetail.setGravity(Gravity.CENTER);
		btn_compensateDetail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		btn_compensateDetail.setText("产品详情");
		btn_compensateDetail.setTextColor(getResources().getColor(R.color.white));
		btn_compensateDetail.setOnClickListener(btnCompensateDetailClick);
		addTitleRightView(btn_compensateDetail);
	}

	@Override
	public void onShowSheetClick(GroupSheetAdapter.ChildSheetAdapter adpater, int group, int position) {
		// 查看大图时调用放一份数据
		currentShowChildSheetAdapter = adpater;
		showImageDetailAtGroupPisition = group;
		Intent intent = new Intent(this, SheetImagesDetailActivity.class);
		ArrayList<SheetImage> sheetsImage = sheetsByCategory.get(group).sheetsImage;
		intent.putParcelableArrayListExtra("sheetsImage", sheetsImage);
		intent.putExtra("selectIndex", position);
		startActivityForResult(intent, REQUEST_CODE_SHOW_SHEET_DETAIL);
	}

	@Override
	public void onAddSheetClick(int groupPosition, GroupSheetAdapter.ChildSheetAdapter adapter) {
		// Stores the adapter for the camera result and passes the camera a limit on how many
		// photos it may still take.
		currentAddImageAdapter = adapter;
		Intent intent = new Intent(this, CameraActivity.class);
		ArrayList<SheetImage> sheetsImage = sheetsByCategory.get(groupPosition).sheetsImage;
		// With a problem status, images already uploaded do not count against the limit. With
		// limit M, a list of 5 holding 3 uploaded gives M+3−5 = M−2; otherwise it is M−5.
		if (sheetItem.status ==SheetItem.STATUS_HAS_PROBLEM||sheetItem.status==SheetItem.STATUS_TEMPORATY_HAS_PROBLEM) {
			int hasUploadSize = 0 ;
			for (SheetImage sheetImage : sheetsImage) {
				if (sheetImage.hasUpload()) {
					hasUploadSize++;
				}
			}
			int kanUploadBillCount = SheetController.MAX_IMAGE_COUNT+hasUploadSize-sheetsImage.size();
			intent.putExtra("MAX_TAKEPHOTO", kanUploadBillCount);
		}else {
			int kanUploadBillCount = SheetController.MAX_IMAGE_COUNT-sheetsImage.size();
			intent.putExtra("MAX_TAKEPHOTO", kanUploadBillCount);
		}
		startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
	}

	private void init() {
		if (sheetItem == null) {
			UIUtils.toast("获取保单数据失败!");
		} else {
			// onTaskStart clears both lists before loading, so a reload after upload does not
			// duplicate entries. The success parameter shadows the field; the field is set only by
			// the two view setters.
			sheetController.initSheet(sheetItem.status, sheetItem.policyno, new TaskListener<SheetDetail>() {
				@Override
				public void onTaskStart() {
					// 清空之前加载的数据
					workflowStatus.clear();
					sheetsByCategory.clear();
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onTaskSuccess(SheetDetail sheetDetail) {
					// On a null result, the button and tips are left as they were.
					if (sheetDetail == null) {
						UIUtils.toast("获取数据失败!");
						return;
					} else {
						if (sheetItem.status == SheetItem.STATUS_NO_SUBMIT ||sheetItem.status == SheetItem.STATUS_EMPTY)
						{// 未提交
							setNotUploadView(sheetDetail);
						} else {
							layout_notUpload.setVisibility(View.GONE);
							layout_hasUpload.setVisibility(View.VISIBLE);
							setHasUploadView(sheetDetail);
						}
						setSubmitButtonShowStatus();
						setUploadTip();
					}
				}

				@Override
				public void onTaskFaild(int errorCode, String msg) {
					UIUtils.toast(msg);
				}

				@Override
				public void onTaskFinish() {
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * 设置未上传界面的视图
	 * 
	 * @param sheetDetail
	 */
	private void setNotUploadView(SheetDetail sheetDetail) {
		// Relies on groupSheetAdapter, which onCreate creates only for the same two statuses that
		// lead here.
		this.sheetDetail = sheetDetail;
		sheetsByCategory.addAll(sheetDetail.sheetImages);
		groupSheetAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置已上传界面的视图
	 * 
	 * @param sheetDetail
	 */
	private void setHasUploadView(SheetDetail sheetDetail) {
		// Builds the history list. The first record describes the current status and uses
		// last_upload_time. Status-specific notes are appended to sheetDetail.casefail, which
		// changes the loaded detail object itself, and optlog entries follow as plain status rows.
		this.sheetDetail = sheetDetail;
		List<HandleRecord> result = new ArrayList<HandleRecord>();
		HandleRecordOfSheet setOneRecord = new HandleRecordOfSheet();
		setOneRecord.dataType = HandleRecord.TYPE_SHEETS;
		
		View handleResultView = null;
		if (sheetItem.status == SheetItem.STATUS_NO_SUBMIT) {
			setOneRecord.statusName = "未提交";
		} else if (sheetItem.status == SheetItem.STATUS_HANDLING || sheetItem.status ==SheetItem.STATUS_HANDLING_MELDAREL) {
			setOneRecord.statusName = "审核中";
			SheetDetail.Note note = new SheetDetail.Note();
			note.introduce = "已经开始审核，请耐心等待。";
			sheetDetail.casefail.add(note);
			SheetDetail.Note note1 = new SheetDetail.Note();
			// A null or empty fee is shown as "0", so the amount line never reads "null元".
			if(sheetDetail.fee == null || TextUtils.isEmpty(sheetDetail.fee)){
				sheetDetail.fee = "0";
			}
			note1.introduce = "此次申请理赔账单金额："+sheetDetail.fee+"元";
			sheetDetail.casefail.add(note1);
		} else if (sheetItem.status == SheetItem.STATUS_HAS_PROBLEM||sheetItem.status == SheetItem.STATUS_TEMPORATY_HAS_PROBLEM) {
			setOneRecord.statusName = "有问题";
			// 第一步获取所有影像错误类型
			Set<String> errorImageCategorys = new HashSet<String>();
			for (SheetDetail.Note note : sheetDetail.casefail) {
				errorImageCategorys.add(note.datatype);
			}
			// 第二步将影像中的错误的标记
			for (SheetImageByCategory imageSheet : sheetDetail.sheetImages) {
				if (errorImageCategorys.contains(imageSheet.categoryValue)) {
					imageSheet.hasProblem = true;
				} else {
					imageSheet.hasProblem = false;
				}
			}
			
			SheetDetail.Note note1 = new SheetDetail.Note();
			if(sheetDetail.fee == null || TextUtils.isEmpty(sheetDetail.fee)){
				sheetDetail.fee = "0";
			}
			note1.introduce = "此次申请理赔账单金额："+sheetDetail.fee+"元";
			sheetDetail.casefail.add(note1);
		} else if (sheetItem.status == SheetItem.STATUS_PREFINISH) {
			setOneRecord.statusName = "预结案";
			
			SheetDetail.Note note = new SheetDetail.Note();
			note.datatype = CardType.handoverList.getName();
			// An is_dishonor of 0 takes the cancellation text and a view showing
			// dishonor_introduce; any other value takes the pre-closed text.
			if (sheetDetail.is_dishonor == 0) {
				note.introduce = "已撤单，详情查看撤单原因。";
				handleResultView = createHandleCancelView(sheetDetail.dishonor_introduce);
			} else {
				note.introduce = "已预结案，详情查看赔付通知书。";
			}
			sheetDetail.casefail.add(note);
			
			SheetDetail.Note notePay = new SheetDetail.Note();
			if(sheetDetail.fee == null || TextUtils.isEmpty(sheetDetail.fee)){
				sheetDetail.fee = "0";
			}
			notePay.introduce = "此次申请理赔账单金额："+sheetDetail.fee+"元";
			sheetDetail.casefail.add(notePay);
			
		} else if (sheetItem.status == SheetItem.STATUS_FINISH) {
			setOneRecord.statusName = "已结案";
			SheetDetail.Note note = new SheetDetail.Note();
			note.datatype = CardType.handoverList.getName();
			note.introduce = "已结案，详情查看赔付通知书。";
			sheetDetail.casefail.add(note);
			
		} else if (sheetItem.status == SheetItem.STATUS_RETURN) {
			setOneRecord.statusName = "退回";
			
			SheetDetail.Note notePay = new SheetDetail.Note();
			if(sheetDetail.fee == null || TextUtils.isEmpty(sheetDetail.fee)){
				sheetDetail.fee = "0";
			}
			notePay.introduce = "此次申请理赔账单金额："+sheetDetail.fee+"元";
			sheetDetail.casefail.add(notePay);
			
		}
		setOneRecord.handleTime = sheetDetail.last_upload_time;
		result.add(setOneRecord);
		// 再重置其他操作记录
		for (SheetDetail.HandleRecord hRecord : sheetDetail.optlog) {
			// Log entries are added only when their created value != last_upload_time, because the
			// first record already shows that time.
			if (hRecord.created != sheetDetail.last_upload_time) {
				HandleRecordOfSheet record = new HandleRecordOfSheet();
				record.statusName = hRecord.title;
				record.handleTime = hRecord.created;
				record.dataType = HandleRecord.TYPE_STATUS_NAME;
				result.add(record);
			}
		}
		if(handleResultView==null) {
			// The pdf view is the default when no cancellation view was built.
			handleResultView = createHandleFinishView();
		}
		// 合并数据
		workflowStatus.addAll(result);
		sheetsByCategory.addAll(sheetDetail.sheetImages);
		// 设置操作记录的适配器 此列表只显示问题
		workflowStatusAdapter = new WorkflowStatusAdapter(this, workflowStatus, sheetItem.status,true);
		// This local adapter shadows the field, so the field stays null here; the history adapter
		// hosts the image groups.
		GroupSheetAdapter groupSheetAdapter = new GroupSheetAdapter(this, sheetsByCategory, sheetItem.status);
		groupSheetAdapter.setSheetHanldeListener(this);
		workflowStatusAdapter.setSheetsAdapter(groupSheetAdapter);
		workflowStatusAdapter.setSheetNoteData(sheetDetail.casefail);
		layout_hasUpload.setAdapter(workflowStatusAdapter);
		// Only the pre-closed status passes the result view to the history adapter.
		if(sheetItem.status==SheetItem.STATUS_PREFINISH)
			workflowStatusAdapter.setHandleResultView(handleResultView);
	}

	/**
	 * 创建案子结案的界面
	 * 
	 * @return
	 */
	private View createHandleFinishView() {
		// The pdf icon opens PdfReaderActivity with the case id and the loss_notice URL. Both are
		// read from sheetDetail when the icon is tapped, not when the view is built.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_note_book, null);
		view.findViewById(R.id.icon_pdf).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SheetUploadActivity.this, PdfReaderActivity.class);
				intent.putExtra("title", "赔案通知书");
				intent.putExtra("sheetNumber", String.valueOf(sheetDetail.case_id));
				LogPrinter.debug("文献的地址:"+ sheetDetail.loss_notice);
				intent.putExtra("fileUrl", sheetDetail.loss_notice);
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * 创建案子被撤的原因
	 * 
	 * @param reason
	 * @return
	 */
	private View createHandleCancelView(String reason) {
		// Inflates the cancellation layout with the given reason text.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_cancel_apply, null);
		TextView tv_reason = (TextView) view.findViewById(R.id.tv_reason);
		tv_reason.setText(reason);
		return view;
	}

	@Override
	public void onTitleBackPressed() {
		close();
	}

	@Override
	public void onBackPressed() {
		close();
	}

	private void close() {
		// Both the title back button and the system back button return RESULT_HAS_MODIFY, whether
		// or not anything changed.
		setResult(HomeFragment.RESULT_HAS_MODIFY);
		finish();
	}

	/**
	 * 上传失败提示/模糊提示，上传失败的图片不计入模糊数
	 */
	private void setUploadTip() {
		// A failed upload is counted only as failed; sharpness is checked only for the others. For
		// example, one failed blurry image and one blurry image give 1 failed and 1 blurry.
		int uploadFaildCount = 0;
		int blurCount = 0;
		for (SheetImageByCategory category : sheetsByCategory) {
			for (SheetImage sheetImage : category.sheetsImage) {
				if (sheetImage.uploadStatus == SheetImage.UPLOAD_FAILD) {
					uploadFaildCount++;
				} else {
					boolean isSharp = sheetImage.getIsSharp();
					if (!isSharp) {
						blurCount++;
					}
				}
			}
		}
		// For problem statuses the counts go to the history adapter instead of the two tip
		// layouts; that adapter is null until setHasUploadView has run.
		if (sheetItem.status!=SheetItem.STATUS_HAS_PROBLEM&&sheetItem.status!=SheetItem.STATUS_TEMPORATY_HAS_PROBLEM) {
			if (uploadFaildCount > 0) {
				layout_uploadFaildTip.setVisibility(View.VISIBLE);
				tv_uploadFaildTip.setText("有" + uploadFaildCount + "张图片提交失败，点击提交申请，为您自动提交。");
			} else {
				layout_uploadFaildTip.setVisibility(View.GONE);
			}
			if (blurCount > 0) {
				layout_blurTip.setVisibility(View.VISIBLE);
				tv_blurTip.setText("有" + blurCount + "张图片过于模糊，会影响赔付结果，建议重新拍照上传。");
			} else {
				layout_blurTip.setVisibility(View.GONE);
			}
		}else{
			if(workflowStatusAdapter!=null){
				workflowStatusAdapter.setImagesNote(uploadFaildCount,blurCount);
			}
		}

	}

	@Override
	protected void onDestroy() {
		// The controller comes from getInstance, so the listener is cleared here to stop progress
		// calls reaching this activity after it is destroyed.
		sheetController.setLoadSuccessListener(null);
		super.onDestroy();
	}

	/**
	 * Counts files reported done during the current upload, e.g. the second of five shows "正在提交
	 * 2/5 请稍候...". It assumes the dialog shown in onTaskStart exists.
	 */
	private int loadSuccessSize =0;
	
	@Override
	public void loadSuccess(int allSzie) {
		loadSuccessSize++;
		dialog.setMessage("正在提交 "+loadSuccessSize+"/"+allSzie+" 请稍候...");
	}
}
