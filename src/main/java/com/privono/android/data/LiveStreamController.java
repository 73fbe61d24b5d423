/*
 * Lazily created single instance holding one verification code string, which starts empty and is
 * replaced by each setVerificationCode call.
 */
package com.privono.android.data;

public class LiveStreamController {

	public static LiveStreamController mInstance;
	private String verificationCode = "";
	
	private LiveStreamController() {}

	public static LiveStreamController getInstance() {
		if (mInstance == null) {
			mInstance = new LiveStreamController();
		}
		return mInstance;
	}
	
	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}		
}
