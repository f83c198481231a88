/*
 * Builds the endpoint URLs for the app's HTTP calls by joining fixed paths onto the shared DOMAIN
 * prefix. Each method joins the strings at call time, so a new value assigned to DOMAIN shows up
 * in every URL built afterwards. Most methods return a fixed path. getBannerDetail ends with an
 * empty query value that the caller must fill in, and sheetDetail builds its query string from its
 * two arguments.
 */
package com.meldarel.supeibao.net;

public class API {

	/**
	 * Public and not final, and every method reads it again on each call, so changing it redirects
	 * all URLs built from then on.
	 */
	public static String DOMAIN = "https://api.service.example/";

	public static final String getBanner() {
		return (DOMAIN + "apiv1_banner/");
	}

	// 获取验证码
	public static String captcha() {
		return DOMAIN + "Apiv1_code/authcode";
	}

	// 比对验证码
	public static String compareCatcha() {
		return DOMAIN + "Apiv1_code/ckauthcode";
	}

	// 绑定手机号
	public static String bindPhone() {
		return DOMAIN + "apiv1_user/updatephone";
	}

	// 注册
	public static String register() {
		return DOMAIN + "Apiv1_Reg";
	}

	// 登陆
	public static String login() {
		return DOMAIN + "Apiv1_Login";
	}

	// 修改密码
	public static String modifyPassword() {
		return DOMAIN + "apiv1_editpwd";
	}

	// 忘记密码
	public static String resetPassword() {
		return DOMAIN + "apiv1_repwd";
	}

	// 用户协议
	public static String userProtocol() {
		return DOMAIN + "apiv1_agreement";
	}

	// 修改用户信息
	public static String presonInfoUpdate() {
		return DOMAIN + "apiv1_user/edit";
	}

	// 修改用户头像
	public static String uploadUserPhoto() {
		return DOMAIN + "apiv1_user/edithead";
	}

	// 用户信息获取
	public static String userInfo() {
		return DOMAIN + "apiv1_user/info";
	}

	// 用户反馈
	public static String feedBack() {
		return DOMAIN + "apiv1_feedback";
	}

	// 查询银行信息
	public static String bankInfo() {
		return DOMAIN + "apiv1_user/bank";
	}

	// 根据banner获取详情
	public static String getBannerDetail() {
		// The aid value is left empty, so callers append the article id: for id 12 the URL ends in
		// apiv1_article/detail?aid=12.
		return DOMAIN + "apiv1_article/detail?aid=";
	}

	// 版本更新
	public static final String upgrade() {
		return DOMAIN + "apiv1_cfg/upgrade";
	}

	// push token
	public static final String pushToken() {
		return DOMAIN + "apiv1_cfg/updateptk";
	}

	// 保险单列表
	public static final String sheetList() {
		return DOMAIN + "apiv1_policy";
	}

	// 提交保单申请初始化
	public static final String sheetInit() {
		return DOMAIN + "apiv1_case/init";
	}

	// 详单详情
	public static final String documentDetail() {
		return DOMAIN + "apiv1_Archives/detail";
	}

	// 图片上传
	public static final String sheetImageUpload() {
		return DOMAIN + "apiv1_case/upload";
	}

	// 详单列表
	public static final String documentList() {
		return DOMAIN + "apiv1_Archives";
	}
	// banner详情
	public static final String bannerDetail(){
		return DOMAIN + "Apiv1_Banner/detail";
	}
	/**
	 * Both arguments are placed into the query exactly as given: token "t1" and policyno "P9" give
	 * DOMAIN + "apiv1_policy/detail?atk=t1&policyno=P9".
	 */
	public static final String sheetDetail(String token, String policyno) {
		return DOMAIN + "apiv1_policy/detail?atk="
				+ token+"&policyno="+policyno;
	}

	public static final String howApply(){
		return DOMAIN
				+  "Apiv1_cfg/apply";
	}

	public static final String showRedPoint(){
		return DOMAIN+"apiv1_case/number";
	}

	public static final String money(){
		return DOMAIN+"apiv1_case/loan";
	}
}
