/*
 * Shows one closed claim document: it takes the DocumentItem passed under the "doc" extra, asks
 * SheetController for its DocumentDetail, and turns the reply into a timeline of handling steps.
 * The load callback refills the two shared lists, then builds a WorkflowStatusAdapter that carries
 * a GroupSheetAdapter for the bill images, a list of notes and a result view chosen by
 * is_dishonor. Tapping a bill image opens an image viewer on that category's images. The title
 * button opens a web page for the policy, and the result view can open the claim notice as a PDF.
 */
package com.meldarel.supeibao.ui.document;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.DocumentDetail;
import com.meldarel.supeibao.bean.DocumentItem;
import com.meldarel.supeibao.bean.HandleRecord;
import com.meldarel.supeibao.bean.HandleRecordOfSheet;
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
import com.meldarel.supeibao.ui.compensate.PdfReaderActivity;
import com.meldarel.supeibao.ui.compensate.SheetImagesDetailActivity;
import com.meldarel.supeibao.ui.compensate.adapter.GroupSheetAdapter;
import com.meldarel.supeibao.ui.document.adapter.WorkflowStatusAdapter;
import com.meldarel.supeibao.utils.TimeFormatUtils;
import com.meldarel.supeibao.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class DocumentDetailActivity extends BaseActivity implements GroupSheetAdapter.SheetHanldeListener {
    public static final int REQUEST_CODE_TAKE_PHOTO = 0x01;
    /**
     * Used when opening the image viewer; onActivityResult does nothing with the result.
     */
    public static final int REQUEST_CODE_SHOW_SHEET_DETAIL = 0x02;
    private ListView lv_statusList;
    /**
     * Timeline rows: cleared when a load starts and refilled when it succeeds.
     * WorkflowStatusAdapter is given this same list.
     */
    private List<HandleRecord> workflowStatuses = new ArrayList<>();
    /**
     * Bill images grouped by category. The same list goes to GroupSheetAdapter, so its group
     * positions index this list in onShowSheetClick.
     */
    private List<SheetImageByCategory> billsByCategories = new ArrayList<>();
    /**
     * Set only when a load succeeds; the PDF click listener reads loss_notice from it.
     */
    private DocumentDetail documentDetail;
    private DocumentItem documentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_detail);
        lv_statusList = (ListView) findViewById(R.id.lv_statusList);
        // The button's click handler reads documentItem and the current user's token when it is
        // tapped, not when the button is built here.
        addTitleRightButton();
        // Is null when the extra is missing, and loadDocumentDetail then only shows a failure
        // toast.
        this.documentItem = getIntent().getParcelableExtra("doc");
        loadDocumentDetail();
        setTitle("赔付状态");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private View.OnClickListener btnCompensateDetailClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = AccountController.getInstance().getCurrentLoginUser();
            Intent intent = new Intent(DocumentDetailActivity.this, NewsDetailActivity.class);
            intent.putExtra("title", "产品详情");
            // The URL comes from the logged-in user's token and the document's policy number, so a
            // user must be logged in when this runs.
            intent.putExtra("url", API.sheetDetail(user.token, documentItem.policyno));
            startActivity(intent);
        }
    };

    private void addTitleRightButton() {
        TextView btn_compensateDetail = new TextView(this);
        ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btn_compensateDetail.setLayoutParams(textParams);
        btn_compensateDetail.setGravity(Gravity.CENTER);
        btn_compensateDetail.setText("产品详情");
        btn_compensateDetail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        btn_compensateDetail.setTextColor(getResources().getColor(R.color.white));
        btn_compensateDetail.setOnClickListener(btnCompensateDetailClick);
        addTitleRightView(btn_compensateDetail);
    }

    @Override
    public void onShowSheetClick(GroupSheetAdapter.ChildSheetAdapter attchedAdapter,
                                 int groupPosition, int selectIndex) {
        Intent intent = new Intent(DocumentDetailActivity.this, SheetImagesDetailActivity.class);
        // groupPosition comes from GroupSheetAdapter, which was built over billsByCategories, so
        // it picks the category that was tapped.
        ArrayList<SheetImage> currentGroupImages = billsByCategories.get(groupPosition).sheetsImage;
        intent.putParcelableArrayListExtra("sheetsImage", currentGroupImages);
        intent.putExtra("selectIndex", selectIndex);
        startActivityForResult(intent, REQUEST_CODE_SHOW_SHEET_DETAIL);
    }

    @Override
    public void onAddSheetClick(int groupPosition, GroupSheetAdapter.ChildSheetAdapter attchedAdapter) {
    }

    private void loadDocumentDetail() {
        if (this.documentItem == null) {
            UIUtils.toast("获取数据失败!");
        } else {
            // case_id is sent as its string form alongside the policy number.
            SheetController.getInstance().loadDocumentDetail(this.documentItem.policyno, String.valueOf(this.documentItem.case_id), new TaskListener<DocumentDetail>() {
                @Override
                public void onTaskStart() {
                    // Clearing before the request means a repeated load replaces the lists instead
                    // of adding rows twice.
                    workflowStatuses.clear();
                    billsByCategories.clear();
                }

                @Override
                public void onTaskSuccess(DocumentDetail documentDetail) {
                    if (documentDetail == null) {
                        UIUtils.toast("获取数据失败!");
                    } else {
                        // Kept so the PDF listener in createHandleFinishView can read loss_notice
                        // later.
                        DocumentDetailActivity.this.documentDetail = documentDetail;
                        List<HandleRecord> result = new ArrayList<>();
                        /**
                         * 赔付信息通知
                         */
                        HandleRecordOfSheet handleRecord = new HandleRecordOfSheet();
                        // The first row is a made-up closed-case entry of type TYPE_SHEETS,
                        // stamped with the document's upload_time.
                        handleRecord.dataType = HandleRecord.TYPE_SHEETS;
                        handleRecord.statusName = "已结案";
                        SheetDetail.Note note = new SheetDetail.Note();
                        note.datatype = CardType.handoverList.getName();
                        note.introduce = "已结案,详情查看赔付通知书.";
                        handleRecord.handleTime = documentDetail.upload_time;
                        result.add(handleRecord);
                        // Each optlog entry becomes a TYPE_STATUS_NAME row in log order. Entries
                        // whose created time equals upload_time are left out, so only the row
                        // above carries that time.
                        for (DocumentDetail.HandleRecord record : documentDetail.optlog) {
                            if (record.created != documentDetail.upload_time) {
                                handleRecord = new HandleRecordOfSheet();
                                handleRecord.statusName = record.title;
                                handleRecord.handleTime = record.created;
                                handleRecord.dataType = HandleRecord.TYPE_STATUS_NAME;
                                result.add(handleRecord);
                            }
                        }
                        workflowStatuses.addAll(result);
                        // The image groups are copied as they arrive; their order sets the
                        // groupPosition values used later.
                        billsByCategories.addAll(documentDetail.sheetImages);
                        /**
                         * 处理结果和产品详情，申请提示等
                         */
                        ArrayList<SheetDetail.Note> notes = new ArrayList<>();
                        View handleResultView = null;
                        /**
                         * 处理结果
                         */
                        int status = SheetItem.STATUS_FINISH;
                        // status is fixed to STATUS_FINISH, so this branch always runs. The same
                        // value is passed to both adapters.
                        if (status == SheetItem.STATUS_FINISH) {
                            SheetDetail.Note note1 = new SheetDetail.Note();
                            // The result depends on is_dishonor. Values 1 (paid) and 2 (refused)
                            // get the PDF notice view. Values 0 (cancelled) and 3 (cancelled as
                            // overdue) get a view showing dishonor_introduce. Any other value
                            // still adds a note with no text and leaves handleResultView null.
                            if (documentDetail.is_dishonor == 1) {
                                note1.introduce = "已给付，详情查看赔案通知书。";
                                handleResultView = createHandleFinishView();
                            } else if (documentDetail.is_dishonor == 2) {
                                note1.introduce = "已拒付，详情查看赔案通知书。";
                                handleResultView = createHandleFinishView();
                            } else if (documentDetail.is_dishonor == 0) {
                                note1.introduce = "已撤单，详情查看撤单原因。";
                                handleResultView = createHandleCancelView(documentDetail.dishonor_introduce);
                            } else if (documentDetail.is_dishonor == 3) {
                                note1.introduce = "已超期撤单，详情查看撤单原因。";
                                handleResultView = createHandleCancelView(documentDetail.dishonor_introduce);
                            }
                            notes.add(note1);
                        }
                        /**
                         * 预赔案时效
                         */
                        SheetDetail.Note note1 = new SheetDetail.Note();
                        // The two times are multiplied by 1000L, which makes the arithmetic long.
                        // For example, upload_time 1000 and closing_time 4600 give 3,600,000,
                        // which is passed to converLongTimeToString.
                        note1.introduce = "预赔案时效:" +
                                TimeFormatUtils.converLongTimeToString(
                                        DocumentDetailActivity.this.documentItem.closing_time * 1000L -
                                                DocumentDetailActivity.this.documentItem.upload_time * 1000L);
                        notes.add(note1);

                        /**
                         * 电话信息
                         */
                        note1 = new SheetDetail.Note();
                        // String concatenation shows "null" if telephone is null.
                        note1.introduce = "申诉电话:" + DocumentDetailActivity.this.documentItem.telephone;
                        notes.add(note1);
                        WorkflowStatusAdapter workflowStatusAdapter = new WorkflowStatusAdapter(
                                DocumentDetailActivity.this, workflowStatuses, status, DocumentDetailActivity.this.documentItem.sourceflag == 0);
                        GroupSheetAdapter groupSheetAdapter = new GroupSheetAdapter(
                                DocumentDetailActivity.this, billsByCategories, status);
                        // Setting this activity as listener sends image taps inside the embedded
                        // sheet list to onShowSheetClick.
                        groupSheetAdapter.setSheetHanldeListener(DocumentDetailActivity.this);
                        workflowStatusAdapter.setSheetsAdapter(groupSheetAdapter);
                        workflowStatusAdapter.setSheetNoteData(notes);
                        workflowStatusAdapter.setHandleResultView(handleResultView);
                        // A new adapter is built on each successful load, replacing any earlier
                        // one.
                        lv_statusList.setAdapter(workflowStatusAdapter);
                    }
                }

                @Override
                public void onTaskFaild(int errorCode, String reason) {
                    // The failure reason from the controller is shown to the user as it is.
                    UIUtils.toast(reason);
                }

                @Override
                public void onTaskFinish() {

                }
            });
        }
    }

    private View createHandleFinishView() {
        // Inflated with no parent because WorkflowStatusAdapter places this view itself.
        View result = LayoutInflater.from(this).inflate(R.layout.layout_note_book, null);
        result.findViewById(R.id.icon_pdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DocumentDetailActivity.this, PdfReaderActivity.class);
                intent.putExtra("title", "赔案通知书");
                intent.putExtra("sheetNumber", String.valueOf(documentItem.case_id));
                // loss_notice is read when the icon is tapped, from the detail stored on success.
                intent.putExtra("fileUrl", documentDetail.loss_notice);
                startActivity(intent);
            }
        });
        return result;
    }

    private View createHandleCancelView(String reason) {
        View result = LayoutInflater.from(this).inflate(R.layout.layout_cancel_apply, null);
        TextView tv_reason = (TextView) result.findViewById(R.id.tv_reason);
        // The text comes from dishonor_introduce for cancelled documents.
        tv_reason.setText(reason);
        return result;
    }

}
