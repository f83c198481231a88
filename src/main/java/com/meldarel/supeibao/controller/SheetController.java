/*
 * Sends the claim-sheet and archive requests through the shared HttpClient and turns the replies
 * into TaskListener calls. Each reply is parsed: a status of JsonParser.OK gives onTaskSuccess,
 * and any other status gives onTaskFaild with code 1 and the server's message. Every request
 * method does nothing when its listener is null. Image upload is tied to local storage: images
 * that fail are saved under their case id, and initSheet merges such not-yet-uploaded images back
 * into the sheet's categories.
 */
package com.meldarel.supeibao.controller;

import com.meldarel.supeibao.bean.DocumentDetail;
import com.meldarel.supeibao.bean.DocumentItem;
import com.meldarel.supeibao.bean.SheetDetail;
import com.meldarel.supeibao.bean.SheetImage;
import com.meldarel.supeibao.bean.SheetImageByCategory;
import com.meldarel.supeibao.bean.SheetItem;
import com.meldarel.supeibao.bean.UploadBillResult;
import com.meldarel.supeibao.json.ActionParser;
import com.meldarel.supeibao.json.DocumentDetailParser;
import com.meldarel.supeibao.json.DocumentItemParser;
import com.meldarel.supeibao.json.JsonParser;
import com.meldarel.supeibao.json.SheetDetailParser;
import com.meldarel.supeibao.json.SheetItemParser;
import com.meldarel.supeibao.json.UploadResultParser;
import com.meldarel.supeibao.net.API;
import com.meldarel.supeibao.net.HttpResponse;
import com.meldarel.supeibao.utils.LogUtils;
import com.zennetix.framework.net.FileInfo;
import com.zennetix.framework.net.FileTransportListener;
import com.zennetix.framework.net.HttpClient;
import com.zennetix.framework.net.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 理赔单据和档案的控制类
 */
public class SheetController {
	/**
	 * 每类资料最多的图片张数
	 */
	public static final int MAX_IMAGE_COUNT = 10;

	/**
	 * 每张图片上传结束(成功或失败)时回调
	 */
	public interface LoadSuccessListener {
		void loadSuccess(int allSize);
	}

	/**
	 * Single shared instance, made on the first getInstance; its loadSuccessListener therefore
	 * applies to uploads started by any caller.
	 */
	private static SheetController sheetController;

	private HttpClient httpClient;

	/**
	 * Called after every image of a batch, success or failure, with the batch's total size rather
	 * than a running count.
	 */
	private LoadSuccessListener loadSuccessListener;

	public static SheetController getInstance() {
		// Checked again inside the lock so two threads that both pass the first check still make
		// only one instance.
		if (sheetController == null) {
			synchronized (SheetController.class) {
				if (sheetController == null) {
					sheetController = new SheetController();
				}
			}
		}
		return sheetController;
	}

	private SheetController() {
		this.httpClient = HttpClient.getInstance();
	}

	public void setLoadSuccessListener(LoadSuccessListener loadSuccessListener) {
		this.loadSuccessListener = loadSuccessListener;
	}

	/**
	 * 保单列表
	 */
	public void loadBills(final TaskListener<List<SheetItem>> taskListener) {
		if (taskListener != null) {
			httpClient.asyncPost(API.sheetList(), new HttpResponse(taskListener) {
				@Override
				public void onSuccess(String response) {
					LogUtils.d("保单列表", response);
					SheetItemParser parser = new SheetItemParser(response);
					if (parser.getStatus() == JsonParser.OK) {
						taskListener.onTaskSuccess(parser.getSheetItems());
					} else {
						taskListener.onTaskFaild(1, parser.getMsg());
					}
				}
			});
		}
	}

	/**
	 * 初始化案件,并把本地保存的未上传图片合并到各分类中
	 */
	public void initSheet(final int status, String policyno, final TaskListener<SheetDetail> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			params.add("policyno", policyno);
			httpClient.asyncPost(API.sheetInit(), params, new HttpResponse(taskListener) {
				@Override
				public void onSuccess(String response) {
					LogUtils.d("初始化保单的结果", response);
					SheetDetailParser parser = new SheetDetailParser(response);
					if (parser.getStatus() == JsonParser.OK) {
						SheetDetail detail = parser.getSheetDetail();
						// Local images are merged only when the status lets the sheet take new
						// images; the listener gets the detail, or null, either way.
						if (detail != null && canAddImages(status)) {
							mergeLocalImages(detail);
						}
						taskListener.onTaskSuccess(detail);
					} else {
						taskListener.onTaskFaild(1, parser.getMsg());
					}
				}
			});
		}
	}

	private boolean canAddImages(int status) {
		return status == SheetItem.STATUS_EMPTY || status == SheetItem.STATUS_NO_SUBMIT
				|| status == SheetItem.STATUS_HAS_PROBLEM || status == SheetItem.STATUS_TEMPORATY_HAS_PROBLEM
				|| status == SheetItem.STATUS_RETURN;
	}

	private void mergeLocalImages(SheetDetail detail) {
		// Local images are looked up by the case id as a string, the same kind of value
		// BillsUploader stores with setBillNo when an upload fails.
		List<SheetImage> localImages = SheetImage.selectBillsImage(String.valueOf(detail.case_id));
		for (SheetImage image : localImages) {
			// Only images of TYPE_IMAGE that aren't uploaded yet are merged; an image whose
			// category matches none of the sheet's categories is left out.
			if (image.type != SheetImage.TYPE_IMAGE || image.hasUpload()) {
				continue;
			}
			for (SheetImageByCategory category : detail.sheetImages) {
				if (category.categoryValue.equals(image.category)) {
					category.sheetsImage.add(image);
					break;
				}
			}
		}
	}

	/**
	 * 提交期望赔付金额
	 */
	public void upMoney(String money, int caseId, final TaskListener<String> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			// fee is sent as given; on OK the server's message is passed on as the result.
			params.add("case_id", String.valueOf(caseId));
			params.add("fee", money);
			httpClient.asyncPost(API.money(), params, new HttpResponse(taskListener) {
				@Override
				public void onSuccess(String response) {
					ActionParser parser = new ActionParser(response);
					if (parser.getStatus() == JsonParser.OK) {
						taskListener.onTaskSuccess(parser.getMsg());
					} else {
						taskListener.onTaskFaild(1, parser.getMsg());
					}
				}
			});
		}
	}

	/**
	 * 逐张上传未上传(或上传失败)的图片;有失败的图片时回调错误码1024,否则回调案件的新状态
	 */
	public void uploadBills(String policyno, String caseId, List<SheetImageByCategory> categories,
			TaskListener<Integer> taskListener) {
		if (taskListener != null) {
			taskListener.onTaskStart();
			// images and imageCategories are parallel lists: entry i of one is uploaded under
			// entry i of the other, because each upload must name its category.
			ArrayList<SheetImage> images = new ArrayList<SheetImage>();
			ArrayList<String> imageCategories = new ArrayList<String>();
			for (SheetImageByCategory category : categories) {
				for (SheetImage image : category.sheetsImage) {
					if (image.type == SheetImage.TYPE_IMAGE && !image.hasUpload()
							&& image.localFullFileName != null) {
						images.add(image);
						imageCategories.add(category.categoryValue);
					}
				}
			}
			// With nothing to send, the call ends at once with code 1 and still calls
			// onTaskFinish, so every onTaskStart is paired with a finish.
			if (images.size() == 0) {
				taskListener.onTaskFaild(1, "没有需要提交的图片");
				taskListener.onTaskFinish();
			} else {
				new BillsUploader(policyno, caseId, images, imageCategories, taskListener).uploadNext();
			}
		}
	}

	/**
	 * 顺序上传一批图片
	 */
	private class BillsUploader {
		private String policyno;
		private String caseId;
		private List<SheetImage> images;
		private List<String> categories;
		private TaskListener<Integer> taskListener;
		private int index = 0;
		private int faildCount = 0;
		/**
		 * Case status from the last successful upload. It is only reported when no image failed.
		 */
		private int caseStatus;

		BillsUploader(String policyno, String caseId, List<SheetImage> images, List<String> categories,
				TaskListener<Integer> taskListener) {
			this.policyno = policyno;
			this.caseId = caseId;
			this.images = images;
			this.categories = categories;
			this.taskListener = taskListener;
		}

		void uploadNext() {
			// Once every image has been handled, any failure turns the whole batch into code 1024
			// with the failure count; e.g. 3 images with the second failing give 1024 and a count
			// of 1. Otherwise the result is caseStatus. onTaskFinish follows either way.
			if (index >= images.size()) {
				if (faildCount > 0) {
					taskListener.onTaskFaild(1024, "有" + faildCount + "张图片上传失败");
				} else {
					taskListener.onTaskSuccess(caseStatus);
				}
				taskListener.onTaskFinish();
				return;
			}
			// Each request starts from the previous one's callback, through next, so only one
			// upload runs at a time and the images go in list order.
			final SheetImage image = images.get(index);
			final String category = categories.get(index);
			RequestParams params = new RequestParams();
			params.add("policyno", policyno);
			params.add("case_id", caseId);
			params.add("datatype", category);
			// is_sharp is sent as 1 or 0, and every file is declared image/jpeg whatever its real
			// format.
			params.add("is_sharp", image.getIsSharp() ? "1" : "0");
			FileInfo fileInfo = new FileInfo();
			fileInfo.setFile(new File(image.localFullFileName));
			fileInfo.setFileType("image/jpeg");
			params.setFileInfo("img", fileInfo);
			httpClient.uploadFile(API.sheetImageUpload(), params, new FileTransportListener() {
				@Override
				public void onTransportSuccess(String response) {
					LogUtils.d("上传图片", response);
					UploadResultParser parser = new UploadResultParser(response);
					UploadBillResult result = parser.getUploadBillResult();
					// A reply counts as a success only with status OK and a parsed result; an OK
					// reply without a result is treated as a failure.
					if (parser.getStatus() == JsonParser.OK && result != null) {
						image.uploadStatus = SheetImage.UPLOAD_SUCCESS;
						image.img = result.img;
						image.img_small = result.img_small;
						image.dt_id = result.dt_id;
						caseStatus = result.status;
						// 已在服务器上,不再保留本地记录
						image.deleteImage();
						next();
					} else {
						faild(image, category);
					}
				}

				@Override
				public void onTransportFaild(int code) {
					faild(image, category);
				}
			});
		}

		/**
		 * A failed image is marked UPLOAD_FAILD and saved locally with its category and the case
		 * id as its bill number, the key mergeLocalImages searches with; the batch then goes on to
		 * the next image.
		 */
		private void faild(SheetImage image, String category) {
			faildCount++;
			image.uploadStatus = SheetImage.UPLOAD_FAILD;
			image.category = category;
			image.setBillNo(caseId);
			image.saveImage();
			next();
		}

		private void next() {
			// index moves on before uploadNext, which would otherwise send the same image again.
			index++;
			if (loadSuccessListener != null) {
				loadSuccessListener.loadSuccess(images.size());
			}
			uploadNext();
		}
	}

	/**
	 * 本地保存所拍的图片
	 */
	public void saveBillImages(String billNo, List<SheetImage> images) {
		for (SheetImage image : images) {
			// The bill number set here is the key that mergeLocalImages later passes to
			// selectBillsImage, where it is the case id.
			image.setBillNo(billNo);
			image.saveImage();
		}
	}

	/**
	 * 删除本地保存的图片
	 */
	public void deleteBillImages(List<SheetImage> images) {
		for (SheetImage image : images) {
			image.deleteImage();
		}
	}

	/**
	 * 档案列表
	 */
	public void loadDocuments(final TaskListener<List<DocumentItem>> taskListener) {
		if (taskListener != null) {
			httpClient.asyncPost(API.documentList(), new HttpResponse(taskListener) {
				@Override
				public void onSuccess(String response) {
					LogUtils.d("档案列表", response);
					DocumentItemParser parser = new DocumentItemParser(response);
					if (parser.getStatus() == JsonParser.OK) {
						taskListener.onTaskSuccess(parser.getDocumentItems());
					} else {
						taskListener.onTaskFaild(1, parser.getMsg());
					}
				}
			});
		}
	}

	/**
	 * 档案详情
	 */
	public void loadDocumentDetail(String policyno, String caseId, final TaskListener<DocumentDetail> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			params.add("policyno", policyno);
			params.add("case_id", caseId);
			httpClient.asyncPost(API.documentDetail(), params, new HttpResponse(taskListener) {
				@Override
				public void onSuccess(String response) {
					LogUtils.d("档案详情", response);
					DocumentDetailParser parser = new DocumentDetailParser(response);
					if (parser.getStatus() == JsonParser.OK) {
						taskListener.onTaskSuccess(parser.getDocumentDetail());
					} else {
						taskListener.onTaskFaild(1, parser.getMsg());
					}
				}
			});
		}
	}
}
