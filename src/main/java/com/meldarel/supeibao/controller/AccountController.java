/*
 * Keeps the app's single login session and makes its account-related server calls. A lazily
 * created singleton loads a serialized User from a private app file when it is constructed. If one
 * exists, it marks the session logged in, sends the user's token as the "atk" common parameter on
 * the shared HttpClient, and refreshes the profile from the server. login and registerUser both
 * end in loginSuccess, which builds a fresh User, notifies AuthStateChangedListeners, saves the
 * user on a background thread and fetches the profile again; out clears all of this and deletes
 * the file. The other methods post parameters, parse the reply with a matching parser, and report
 * to a TaskListener, always using code 1 on failure.
 */
package com.meldarel.supeibao.controller;

import android.content.Context;
import android.text.TextUtils;

import com.meldarel.supeibao.MainApplication;
import com.meldarel.supeibao.bean.Bank;
import com.meldarel.supeibao.bean.Login;
import com.meldarel.supeibao.bean.UpGrade;
import com.meldarel.supeibao.bean.User;
import com.meldarel.supeibao.json.ActionParser;
import com.meldarel.supeibao.json.BankParser;
import com.meldarel.supeibao.json.CodeParser;
import com.meldarel.supeibao.json.CompareCodeParser;
import com.meldarel.supeibao.json.JsonParser;
import com.meldarel.supeibao.json.LoginParser;
import com.meldarel.supeibao.json.PhotoParser;
import com.meldarel.supeibao.json.RegisterParser;
import com.meldarel.supeibao.json.UpGradeParser;
import com.meldarel.supeibao.json.UserParser;
import com.meldarel.supeibao.net.API;
import com.meldarel.supeibao.net.HttpResponse;
import com.meldarel.supeibao.receiver.PushReceiver;
import com.meldarel.supeibao.utils.LogUtils;
import com.zennetix.framework.database.util.Log;
import com.zennetix.framework.log.LogPrinter;
import com.zennetix.framework.net.FileInfo;
import com.zennetix.framework.net.FileTransportListener;
import com.zennetix.framework.net.HttpClient;
import com.zennetix.framework.net.RequestParams;
import com.zennetix.framework.utils.SecurityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class AccountController {
	/**
	 * 验证码类型
	 */
	public enum CaptchaType {
		/**
		 * Mapped to reqmode "1", "2" and "3" by getVerificationCode and compareVerificationCode;
		 * any value other than Register or Modify, including null, falls to the else branch and
		 * sends "3".
		 */
		Register, Modify, Bind
	}

	private HttpClient httpClient;

	/**
	 * Double-checked creation, so the constructor runs at most once; that first call also reads
	 * the saved user from disk and may start a network refresh.
	 */
	public static AccountController getInstance() {
		if (accountController == null) {
			synchronized (AccountController.class) {
				if (accountController == null) {
					accountController = new AccountController();
				}
			}
		}
		return accountController;
	}

	private static AccountController accountController;

	/**
	 * The same private file name is used by readUser, writeUser and deleteUser, so they all act on
	 * one saved session.
	 */
	private final static String USER_DATA_FILE_NAME = "user.dat"; // 用户信息默认存储地址
	/**
	 * Set to true by the constructor when a saved user loads, or by loginSuccess; set back to
	 * false only by out.
	 */
	private boolean hasLogin; // 是否已经登陆

	/**
	 * Notified in list order. Null listeners are ignored, but the same listener added twice is
	 * stored twice and gets every event twice, while one remove drops only one copy.
	 */
	private List<AuthStateChangedListener> authStateChangedListnerList;

	/**
	 * Null while logged out; every asynchronous callback that changes it checks for null first, so
	 * a reply that arrives after out() is ignored.
	 */
	private User currentLoginUser; // 当前登陆的用户json

	/**
	 * Set by login and registerUser just before loginSuccess copies it into good_phone; reset to
	 * "" by out.
	 */
	private String curPhone;

	private AccountController() {
		this.httpClient = HttpClient.getInstance();
		this.authStateChangedListnerList = new ArrayList<AuthStateChangedListener>();
		// Restoring the saved session before anything else lets the token be attached before
		// refreshUserData below issues its request.
		currentLoginUser = readUser();
		if (currentLoginUser != null) {
			hasLogin = true;
			this.httpClient.addCommonParameter("atk",
					currentLoginUser.token);
			Log.d("登陆", currentLoginUser.name);

			curPhone = currentLoginUser.phone;

			// Runs asynchronously; the constructor returns before the profile fields are updated
			// and saved again.
			refreshUserData(); // 刷新一遍

		} else {
			hasLogin = false;
		}
	}

	/**
	 * 是否已经登陆
	 * 
	 * @return 如果已经登陆,则为true;否则为false
	 */
	public boolean isLogin() {
		return this.hasLogin;
	}

	/**
	 * Returns the live object that the refresh and upload callbacks change in place, so callers
	 * see later field updates.
	 */
	public User getCurrentLoginUser() {
		return this.currentLoginUser;
	}

	/**************************** 登陆状态监听Logic *******************************/

	/**
	 * 添加登陆状态的监听
	 */
	public void addAuthStateChangeListener(AuthStateChangedListener listner) {
		if (listner != null) {
			authStateChangedListnerList.add(listner);
		}
	}
	/**
	 * 删除登陆状态的监听
	 */
	public void removeAuthStateChangeListener(AuthStateChangedListener listner) {
		if (listner != null) {
			authStateChangedListnerList.remove(listner);
		}
	}
	
	/**************************** 读取用户信息并返回 *******************************/
	
	private User readUser() {
		User value = null;
		File f = MainApplication.getInstance().getFileStreamPath(
				USER_DATA_FILE_NAME);
		if (f.exists()) {
			FileInputStream inStream = null;
			try {
				inStream = MainApplication.getInstance()
						.openFileInput(USER_DATA_FILE_NAME);
				ObjectInputStream in = new ObjectInputStream(inStream);
				// If the stored object is not a User, the cast throws ClassCastException, which
				// the generic catch turns into a null result.
				value = (User) in.readObject();
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				value = null;
				e.printStackTrace();
			} finally {
				try {
					if (inStream != null)
						inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}


	/**************************** 写入用户信息 *******************************/
	/**
	 * 将用户信息序列化到指定文件
	 */
	private synchronized void writeUser(User user) {
		if (user != null) {
			try {
				FileOutputStream os = MainApplication
						.getInstance()
						.openFileOutput(USER_DATA_FILE_NAME, Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(os);
				oos.writeObject(user);
				oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**************************** 删除用户信息 *******************************/

	public void deleteUser() {
		try {
			// The boolean result is ignored, so deleting a file that does not exist is silently a
			// no-op.
			MainApplication.getInstance().deleteFile(USER_DATA_FILE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**************************** 登陆后的UI逻辑 *******************************/

	public void uploadUserPhoto(File file, final TaskListener<String> listener) {
		// Does nothing without a listener. Only onTransportSuccess is overridden, so this method
		// itself never calls onTaskStart or onTaskFinish.
		if (listener != null) {
			FileInfo fileInfo = new FileInfo();
			fileInfo.setFile(file);
			fileInfo.setFileType("image/jpeg;");
			RequestParams params = new RequestParams();
			// The image is sent under the multipart field "headimg" with a JPEG content type,
			// whatever the file's real format.
			params.setFileInfo("headimg", fileInfo);
			httpClient.uploadFile(API.uploadUserPhoto(), params,
					new FileTransportListener() {
						@Override
						public void onTransportSuccess(final String response) {
							LogUtils.d("头像", response);
							PhotoParser parser = new PhotoParser(response);
							if (parser.getStatus() == JsonParser.OK) {
								// The caller hears about success before the local user is updated,
								// so an upload that finishes after logout changes only the server
								// copy.
								listener.onTaskSuccess(parser.getHeadimg());
								if (currentLoginUser == null) // 已退出登录
									return;
								currentLoginUser.headimg = parser.getHeadimg();
								//设置完头像再取通知
								for (AuthStateChangedListener listener : authStateChangedListnerList) {
										listener.onUserRefresh(currentLoginUser);
								}
								// The Runnable reads currentLoginUser only when it runs, so if
								// out() has nulled it by then, writeUser skips the write.
								new Thread(new Runnable() {
									@Override
									public void run() {
										// 保存信息
										writeUser(currentLoginUser);
									}
								}).start();
							} else {
								listener.onTaskFaild(1, parser.getMsg());
							}
						}
					});
		}

	}

	public void refreshUserData() {
		// Posts with no parameters and no TaskListener, relying on the "atk" common parameter to
		// identify the user. It is called from the constructor, bindPhone and loginSuccess.
		httpClient.asyncPost(API.userInfo(), new HttpResponse(null) {
			@Override
			public void onSuccess(String response) {
				LogUtils.debug("获取到的用户的信息--->" + response);
				UserParser parser = new UserParser(response);
				if (parser.getStatus() == JsonParser.OK && currentLoginUser != null) { // 已退出登录则不再刷新
					// Only these seven profile fields are copied into the existing User, so token,
					// password and good_phone stay as they were locally.
					currentLoginUser.name = parser.getUser().name;
					currentLoginUser.headimg = parser.getUser().headimg;
					currentLoginUser.phone = parser.getUser().phone;
					currentLoginUser.critcode = parser.getUser().critcode;
					currentLoginUser.crittype_info = parser.getUser().crittype_info;
					currentLoginUser.user_grade = parser.getUser().user_grade;
					currentLoginUser.isBethune = parser.getUser().isBethune;

					LogUtils.d("刷新用户数据", currentLoginUser.name);

					// 通知监听者
					for (AuthStateChangedListener listener : authStateChangedListnerList) {
						listener.onUserRefresh(currentLoginUser);
					}

					new Thread(new Runnable() {
						public void run() {
							// 保存信息
							writeUser(currentLoginUser);
						}
					}).start();
				}
			}
		});
	}

	/**************************** 登陆前的UI逻辑 *******************************/

	/**
	 * 获取验证码
	 * 
	 * @param captchaType
	 *            1.注册 2.修改密码 3.绑定
	 */
	public void getVerificationCode(String phone, int tms,
			final CaptchaType captchaType, final TaskListener<String> taskListener) {
		// onTaskStart is always called first. For an empty phone, onTaskFaild and onTaskFinish are
		// both called right here and no request is sent.
		if (taskListener != null)
			taskListener.onTaskStart();
		if (TextUtils.isEmpty(phone)) { // 手机号为空
			if (taskListener != null) {
				taskListener.onTaskFaild(1, "手机号不能为空");
				taskListener.onTaskFinish();
			}
		} else {
			RequestParams params = new RequestParams();
			params.add("phone", phone);
			// tms is sent as its decimal string, e.g. 60 becomes "60".
			params.add("tms", String.valueOf(tms));
			if (captchaType == CaptchaType.Register) {
				params.add("reqmode", "1");
			} else if (captchaType == CaptchaType.Modify) {
				params.add("reqmode", "2");
			} else {
				params.add("reqmode", "3");
			}
			httpClient.asyncPost(API.captcha(), params, new HttpResponse(
					taskListener) {
				@Override
				public void onSuccess(String response) {
					// A null response or a null listener means this callback reports nothing at
					// all.
					if (response != null && taskListener != null) {
						CodeParser parser = new CodeParser(response);
						LogUtils.d("验证码", response);
						if (parser.getStatus() == JsonParser.OK) {
							taskListener.onTaskSuccess(parser.getData());
						} else {
							taskListener.onTaskFaild(1, parser.getMsg());
						}
					}
				}
			});
		}
	}


	/**
	 * 比较验证码
	 */
	public void compareVerificationCode(String phone, String code,
			final CaptchaType captchaType,
			final TaskListener<Integer> taskListener) {
		// Unlike getVerificationCode, a null listener skips everything, including validation, and
		// this method never calls onTaskStart or onTaskFinish itself.
		if (taskListener != null) {
			if (TextUtils.isEmpty(phone)) { // 手机号为空
				taskListener.onTaskFaild(1, "手机号为空");
				return;
			}
			if (TextUtils.isEmpty(code)) { // 验证码为空
				taskListener.onTaskFaild(1, "验证码为空");
				return;
			}
			RequestParams params = new RequestParams();
			params.add("phone", phone);
			params.add("code", code);
			if (captchaType == CaptchaType.Register) {
				params.add("reqmode", "1");
			} else if (captchaType == CaptchaType.Modify) {
				params.add("reqmode", "2");
			} else {
				params.add("reqmode", "3");
			}
			httpClient.asyncPost(API.compareCatcha(), params, new HttpResponse(
					taskListener) {
				@Override
				public void onSuccess(String response) {
					if (response != null) {
						CompareCodeParser parser = new CompareCodeParser(
								response);
						if (parser.getStatus() == JsonParser.OK) {
							// The result is the Integer that CompareCodeParser extracts, not the
							// message string.
							taskListener.onTaskSuccess(parser.getData());
						} else {
							taskListener.onTaskFaild(1, parser.getMsg());
						}
					}
				}
			});
		}
	}

	/**
	 * 绑定Phone
	 * 
	 * @param phone
	 *            手机号
	 * @param code
	 *            验证获得的验证码
	 */
	public void bindPhone(final String phone, String code,
			final TaskListener<String> taskListener) {
		// Checks run phone first, then code; only the first failure is reported.
		if (taskListener != null) {
			if (TextUtils.isEmpty(phone)) { // 手机号为空
				taskListener.onTaskFaild(1, "手机号为空");
				return;
			}
			if (TextUtils.isEmpty(code)) { // 验证码为空
				taskListener.onTaskFaild(1, "验证码为空");
				return;
			}
			RequestParams params = new RequestParams();
			// The number is sent as "newphone", not "phone" as in the other calls.
			params.add("newphone", phone);
			params.add("code", code);

			httpClient.asyncPost(API.bindPhone(), params, new HttpResponse(
					taskListener) {
				@Override
				public void onSuccess(String response) {
					if (response != null) {
						ActionParser parser = new ActionParser(response);
						if (parser.getStatus() == JsonParser.OK) {
							taskListener.onTaskSuccess(parser.getMsg());
							if (currentLoginUser == null) // 已退出登录
								return;
							// Set locally before the refresh; refreshUserData never overwrites
							// good_phone, so this value survives the refresh and its save.
							currentLoginUser.good_phone = phone;
							refreshUserData();
						} else {
							taskListener.onTaskFaild(1, parser.getMsg());
						}
					}
				}
			});
		}
	}

	/**
	 * 设置密码
	 * 
	 * @param phone
	 *            手机号
	 * @param newptxt
	 *            新密码
	 */
	public void setPassword(String phone, String newptxt, String code,
			final TaskListener<String> taskListener) {
		// Validation order is phone, code, then password, and only the first empty field is
		// reported.
		if (taskListener != null) {
			if (TextUtils.isEmpty(phone)) { // 手机号为空
				taskListener.onTaskFaild(1, "手机号为空");
				return;
			}
			if (TextUtils.isEmpty(code)) { // 验证码为空
				taskListener.onTaskFaild(1, "验证码为空");
				return;
			}
			if (TextUtils.isEmpty(newptxt)) { // 密码为空
				taskListener.onTaskFaild(1, "加密密码为空");
				return;
			}
			RequestParams params = new RequestParams();
			params.add("phone", phone);
			// The new password is hashed with SecurityUtils.md5, while phone and code are sent as
			// typed.
			params.add("newptxt", SecurityUtils.md5(newptxt));
			params.add("code", code);
			httpClient.asyncPost(API.resetPassword(), params,
					new HttpResponse(taskListener) {
						@Override
						public void onSuccess(String response) {
							if (response != null) {
								LogUtils.d("设置密码", response);
								ActionParser parser = new ActionParser(response);
								if (parser.getStatus() == JsonParser.OK) {
									taskListener.onTaskSuccess(parser.getMsg());
								} else {
									taskListener.onTaskFaild(1, parser.getMsg());
								}
							}
						}
					});
		}
	}



	/**
	 * 意见反馈
	 */
	public void feedback(final String phone, String content,
			final TaskListener<String> taskListener) {
		// No fields are validated; phone and content go to RequestParams as given, even when null
		// or empty.
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			params.add("phone", phone);
			params.add("content", content);
			httpClient.asyncPost(API.feedBack(), params, new HttpResponse(
					taskListener) {
				@Override
				public void onSuccess(String response) {
					if (response != null) {
						LogUtils.d("意见反馈", response);
						ActionParser parser = new ActionParser(response);
						if (parser.getStatus() == JsonParser.OK) {
							taskListener.onTaskSuccess(parser.getMsg());
						} else {
							taskListener.onTaskFaild(1, parser.getMsg());
						}
					}
				}
			});
		}
	}

	/**
	 * 用户信息
	 */
	public void getUserInfo(final TaskListener<User> taskListener) {
		if (taskListener != null) {
			// Uses the same endpoint as refreshUserData but only hands the parsed User to the
			// caller, leaving currentLoginUser and the saved file untouched.
			httpClient.asyncPost(API.userInfo(), new HttpResponse(taskListener) {

				@Override
				public void onSuccess(String response) {
					if (response != null) {
						LogUtils.d("用户信息", response);
						UserParser parser = new UserParser(response);
						if (parser.getStatus() == JsonParser.OK) {
							taskListener.onTaskSuccess(parser.getUser());
						} else {
							taskListener.onTaskFaild(1, parser.getMsg());
						}
					}
				}
			});
		}
	}

	/**
	 * 修改密码
	 */
	public void modifyPassword(String oldptxt, String newptxt,
			final TaskListener<String> taskListener) {
		if (taskListener != null) {
			if (TextUtils.isEmpty(oldptxt)) {
				taskListener.onTaskFaild(1, "旧密码错误");
				return;
			}
			if (TextUtils.isEmpty(newptxt)) {
				taskListener.onTaskFaild(1, "新密码错误");
				return;
			}
			RequestParams params = new RequestParams();
			// Both passwords are hashed the same way as in setPassword, so the server compares
			// hashes.
			params.add("oldptxt", SecurityUtils.md5(oldptxt));
			params.add("newptxt", SecurityUtils.md5(newptxt));
			httpClient.asyncPost(API.modifyPassword(), params,
					new HttpResponse(taskListener) {
						@Override
						public void onSuccess(String response) {
							if (response != null) {
								ActionParser parser = new ActionParser(
										response);
								if (parser.getStatus() == JsonParser.OK) {
									taskListener.onTaskSuccess(parser
											.getMsg());
								} else {
									taskListener.onTaskFaild(1,
											parser.getMsg());
								}
							}
						}
					});
		}
	}

	/**
	 * 检查App更新
	 * 
	 * @param version
	 *            当前版本号 请提供versionCode的整数值
	 */
	public void upGrade(int version, final TaskListener<UpGrade> taskListener) {
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			// ctype is always "2"; only version comes from the caller.
			params.add("ctype", String.valueOf(2));
			params.add("version", String.valueOf(version));
			httpClient.asyncPost(API.upgrade(), params, new HttpResponse(
					taskListener) {
				@Override
				public void onSuccess(String response) {
					if (response != null) {
						LogUtils.d("更新app", response);
						UpGradeParser parser = new UpGradeParser(response);
						if (parser.getStatus() == JsonParser.OK) {
							taskListener.onTaskSuccess(parser.getData());
						} else {
							taskListener.onTaskFaild(1, parser.getMsg());
						}
					}
				}
			});
		}
	}

	/**
	 * 发送push信息
	 * 
	 */
	public void pushToken() {
		// Fire-and-forget with no listener; the result only reaches the debug log. The devicetoken
		// field is always sent empty.
		RequestParams params = new RequestParams();
		params.add("cid", PushReceiver.getcid());
		params.add("did", MainApplication.getDeviceId_2());
		params.add("devicetoken", "");
		httpClient.asyncPost(API.pushToken(), params, new HttpResponse(null) {
			@Override
			public void onSuccess(String response) {
				ActionParser parser = new ActionParser(response);
				if (parser.getStatus() == JsonParser.OK) {
					LogUtils.debug("push_debug", "发送成功");
				} else {
					LogUtils.debug("push_debug", "发送失败");

				}
			}
		});
	}

	/**************************** 登陆前的登陆、注册方法 *******************************/

	/**
	 * 注册
	 * 
	 * @param phone
	 *            手机号
	 * @param ptxt
	 *            密码*(原始密码)
	 * @param code
	 *            验证码
	 * @param name
	 *            用户名
	 * @param critcode
	 *            用户证件号
	 * @param crittype
	 *            证件类型
	 * @param crittype_info
	 *            证件类型描述
	 **/

	public void registerUser(String phone, String ptxt, String code,
			String name, String critcode, int crittype, String crittype_info,
			final TaskListener<String> taskListener) {
		// The else-if chain reports only the first empty field; crittype is an int and is not
		// checked.
		if (taskListener != null) {
			if (TextUtils.isEmpty(phone)) { // 手机号为空
				taskListener.onTaskFaild(1, "手机号为空");
			} else if (TextUtils.isEmpty(ptxt)) { // 密码为空
				taskListener.onTaskFaild(1, "密码为空");
			} else if (TextUtils.isEmpty(code)) { // 验证码为空
				taskListener.onTaskFaild(1, "验证码为空");
			} else if (TextUtils.isEmpty(name)) { // 用户名为空
				taskListener.onTaskFaild(1, "用户名为空");
			} else if (TextUtils.isEmpty(critcode)) { // 身份证为空
				taskListener.onTaskFaild(1, "身份证为空");
			} else if (TextUtils.isEmpty(crittype_info)) { // 证件类型描述为空
				taskListener.onTaskFaild(1, "证件类型描述为空");
			} else {
				RequestParams params = new RequestParams();
				params.add("phone", phone);
				// Only the password is hashed; name, critcode and the other identity fields are
				// sent as given.
				params.add("ptxt", SecurityUtils.md5(ptxt)); // md5加密
				params.add("code", code);
				params.add("did", MainApplication.getInstance().getDeviceId_2());
				params.add("name", name);
				params.add("critcode", critcode);
				params.add("crittype", String.valueOf(crittype));
				params.add("crittype_info", crittype_info);
				httpClient.asyncPost(API.register(), params, new HttpResponse(
						taskListener) {
					@Override
					public void onSuccess(String response) {
						LogPrinter.debug("注册结果:" + response);
						if (response != null) {
							LogUtils.d("注册", response);
							RegisterParser parser = new RegisterParser(
									response);
							if (parser.getStatus() == JsonParser.OK) {
								// Unlike login, the caller is notified of success before
								// loginSuccess runs, so session listeners fire after the caller's
								// own callback.
								taskListener.onTaskSuccess(parser
										.getMsg());
								curPhone = phone;
								loginSuccess(
										phone,
										ptxt,
										parser.getData().token,
										parser.getData().user_type
												.equals("1") ? true : false);
							} else {
								taskListener.onTaskFaild(1,
										parser.getMsg());
							}
						}
					}
				});
			}
		}
	}

	/**
	 * 登陆
	 * 
	 * @param phone
	 *            电话
	 * @param ptxt
	 *            密码*(原始密码)
	 */
	public void login(final String phone, String ptxt,
			final TaskListener<Login> taskListener) {
		if (taskListener != null) {
			if (TextUtils.isEmpty(phone)) { // 电话
				taskListener.onTaskFaild(1, "电话为空");
				return;
			}
			if (TextUtils.isEmpty(ptxt)) { // 密码
				taskListener.onTaskFaild(1, "密码为空");
				return;
			}
			RequestParams params = new RequestParams();
			params.add("phone", phone);
			params.add("ptxt", SecurityUtils.md5(ptxt));
			params.add("did", MainApplication.getDeviceId_2());
			httpClient.asyncPost(API.login(), params, new HttpResponse(
					taskListener) {
				@Override
				public void onSuccess(String response) {
					LogUtils.d("登录", response);
					if (response != null) {
						LoginParser parser = new LoginParser(response);
						if (parser.getStatus() == JsonParser.OK) {
								// curPhone must be set before loginSuccess, which copies it into
								// good_phone.
								curPhone = phone;
								loginSuccess(
										phone,
										ptxt,
										parser.getData().token,
										parser.getData().user_type.equals("1") ? true : false);
								// Called after loginSuccess, so by the time the caller hears of
								// success the session state, the "atk" parameter and the onLogin
								// notifications are already in place.
								taskListener.onTaskSuccess(parser.getData());
						} else
							taskListener.onTaskFaild(1, parser.getMsg());
					}
				}
			});
		}
	}

	private void loginSuccess(final String phone, final String password,
			String token, boolean isBethune) {
		// The flag and the new User are set before the listeners run, so isLogin and
		// getCurrentLoginUser are already current inside onLogin.
		hasLogin = true;
		// Only phone, token, password, isBethune and good_phone are filled here; name, headimg and
		// the other profile fields stay unset until the refreshUserData call at the end returns.
		currentLoginUser = new User();
		currentLoginUser.phone = phone;
		currentLoginUser.token = token;
		currentLoginUser.password = password;
		currentLoginUser.isBethune = isBethune;
		currentLoginUser.good_phone = curPhone;
		// The token is attached before the listeners are notified, so any request a listener sends
		// from onLogin already carries it.
		this.httpClient.addCommonParameter("atk", token);

		for (AuthStateChangedListener listener : authStateChangedListnerList) {
			listener.onLogin(currentLoginUser);
		}
		// The save happens off the calling thread; the writer and the later refresh write can
		// overlap, but writeUser's lock keeps their writes apart.
		new Thread(new Runnable() {
			public void run() {
				// 保存信息
				writeUser(currentLoginUser);
			}
		}).start();

		refreshUserData();
	}

	/**
	 * 用户手动注销账号
	 */
	public void out() {
		// State is cleared before onSignOut fires. In-flight callbacks then see a null
		// currentLoginUser and stop without touching it.
		hasLogin = false;
		currentLoginUser = null;
		curPhone = "";
		// The token is blanked to an empty string rather than removed, so later requests carry an
		// empty "atk".
		this.httpClient.addCommonParameter("atk", "");

		deleteUser();

		for (AuthStateChangedListener listener : authStateChangedListnerList) {
			listener.onSignOut();
		}
	}

	/**
	 * 获取银行卡信息
	 */
	public void bankInfo(final TaskListener<List<Bank>> taskListener) {
		if (taskListener != null) {
			// No parameters are sent; the reply is parsed into a list of Bank objects and handed
			// on, or the failure is reported with code 1.
			httpClient.asyncPost(API.bankInfo(), new HttpResponse(taskListener) {
				@Override
				public void onSuccess(String response) {
					BankParser parser = new BankParser(response);
					LogUtils.d("银行卡信息", response);
					if (parser.getStatus() == JsonParser.OK) {
						taskListener.onTaskSuccess(parser.getBanks());
					} else {
						taskListener.onTaskFaild(1, parser.getMsg());
					}
				}
			});
		}
	}
}
