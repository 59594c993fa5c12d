package com.tormerio.instagram.request;

import android.text.TextUtils;

import com.tormerio.core.util.Logger;
import com.tormerio.instagram.network.ApiRequest;
import com.tormerio.instagram.network.ResponseCallback;
import com.tormerio.instagram.network.listener.RequestListener;
import com.tormerio.instagram.session.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Instagram API requests with headers, cookie and signed body.
 */
public class InstagramConnectionUtil {

	private static char[] hmacKey = new char[]{};
	
	static{
    	System.loadLibrary("hmac");
    }
	
	/**
	 * 填充数据签名
	 */
	private static ApiRequest signBody(ApiRequest request, JSONObject jsonBody) {
		if (jsonBody != null) {
			try {
				String cookie = SessionManager.getInstance().getCookie();
				if (cookie != null) {
					jsonBody.put("_cstrtoken", TokenEncryptor.getInstance().encrypt(cookie));
				}
			} catch (JSONException e) {
			}
			String body = jsonBody.toString();
			request.setBody("signed_body=" + computeHmac(hmacKey, body) + "." + urlEncode(body) + "&ig_sig_key_version=4");
		}
		return request;
	}
	
	/**
	 * 填充Cookie，用于cookie授权场景
	 */
	public static ApiRequest addCookie(ApiRequest request) {
		String cookie = SessionManager.getInstance().getCookie();
		if (!TextUtils.isEmpty(cookie)) {
			request.addHeader("Cookie", SessionManager.getInstance().getCookie());
		}
		return request;
	}
	
	/**
	 * 创建HTTP请求的Request
	 */
	public static ApiRequest createRequest(boolean signed, String url, JSONObject body, RequestListener listener, ResponseCallback callback) {
		ApiRequest request = new ApiRequest(url, listener, null, callback);
		if (signed) {
			request = addHeaders(request);
			request = signBody(request, body);
			if (!TextUtils.equals(url, "https://i.instagram.com/api/v1/accounts/login/")) {
				request = addCookie(request);
			}
		}
		return request;
	}
	
	public static String urlEncode(String text) {
			String ret = null;
	        try {
	        	ret = URLEncoder.encode(text, "UTF-8");
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	        return ret;
	}
	
	public static String computeHmac(char[] key, String payload) {
		if(key.length > 0){
			byte[] hmac = doHmac(key, payload);
			StringBuffer result = new StringBuffer();
			Logger.debug("aadadsd  asda s " + hmac.length);
			
			for (int index = 0; index < hmac.length; ++index) {
				result.append(String.format("", hmac[index]));
			}
	    	return result.toString();
		}
		return null;
    }
	
	private static ApiRequest addHeaders(ApiRequest request) {
		request.addHeader("Accept-Language", "");
		request.addHeader("User-agent", "Instagram 6.8.1 Android (19/4.4.2; 480dpi; 1080x1776; LGE/google; Nexus 5; hammerhead; hammerhead; en_US)");
		request.addHeader("Accept", "*/*");
		request.addHeader("Content-Type", "application/x-www-form-urlencoded");
		request.addHeader("Accept-Encoding", "gzip, deflate");
		request.addHeader("Connection","keep-alive");
		return request;
	}
	
	private static native byte[] doHmac(char[] key, String message);
}
