/*
 * Parses a server response of the form {status, msg, data} inside the constructor. It hands the
 * data value to the subclass's parse before the subclass constructor body or its field
 * initializers run. So subclass result fields must have no initializers, or those would overwrite
 * what parse stored. Status and message are read first, so they remain even if parse fails.
 */
package com.meldarel.supeibao.json;

import com.zennetix.framework.log.LogPrinter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON数据的解析基类
 */
public abstract class JsonParser<T> {
	/**
	 * 操作正确
	 */
	public static final int OK = 1;
	/**
	 * 操作错误
	 */
	public static final int ERROR = 0;


	/**
	 * 状态码
	 */
	protected int resultCode = ERROR;
	/**
	 * 状态信息，当描述错误信息或者正确信息
	 */
	protected String msg;
	/**
	 * JSON根对象
	 */
	private JSONObject rootObject;

	/**
	 * 构造函数
	 * @param jsonData: json数据
	 */
	public JsonParser(String jsonData) {
		if (jsonData == null) {
			resultCode = ERROR;
			msg = "数据不能为空!";
		} else{
			try {
				rootObject = new JSONObject(jsonData);
				// A missing status reads as 0, the same value as ERROR.
				resultCode = rootObject.optInt("status");
				msg = rootObject.optString("msg");
				Object data = rootObject.opt("data");
				if (data != null){
					try{
						// The cast is unchecked; a type mismatch throws ClassCastException only
						// when the subclass's typed override receives the value.
						parse((T)data);
					}catch (ClassCastException e) {
						e.printStackTrace();
						onClassCastException();
					}
				}else{
					// Absent data is handled the same way as a type mismatch.
					onClassCastException();
				}
			} catch (JSONException e) {
				LogPrinter.debug("数据解析异常!");
				// A JSONException thrown by parse also ends up here, after the status has already
				// been set.
				msg = "数据解析异常!";
				e.printStackTrace();
			}
		} 
	}


	/**
	 * 解析JSON，需要继承类重写方法
	 * @param jsonData
	 * @throws JSONException
	 */
	public abstract void parse(T jsonData) throws JSONException;

	/**
	 * data缺失或类型不符(ClassCastException)时调用，子类可在此设置默认数据
	 */
	public void onClassCastException(){
	
	}

	public int getStatus(){
		return resultCode;
	}

    public String getMsg() {
        return msg;
    }

    protected JSONObject getRootObject() {
		return rootObject;
	}
}
