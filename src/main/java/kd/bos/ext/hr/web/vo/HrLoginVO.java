package kd.bos.ext.hr.web.vo;

import java.io.Serializable;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 用于存储三方登录后的必要信息<br>
 * 功能：用于存储三方登陆后的必要信息包括：登录类型；三方账号;脱密三方账号;验证码;时间戳
 */
@SdkDeprecated
public class HrLoginVO implements Serializable {

	/**
	 * Keep this value fixed so that instances serialized earlier can still be read after the class
	 * changes.
	 */
	private static final long serialVersionUID = -7785044998332583219L;

	/** 登陆类型*/
	private String loginType;
	/** 三方登录账号*/
	private String account;
	/** 脱敏后的三方登录账号*/
	private String privacyAccount;
	/** 验证码*/
	private String verificationCode;
	/** 时间戳*/
	private long timeStamp;

	/**
	 * 构建三方登录信息VO
	 * @param loginType 登录类型
	 * @param account 三方登录账号
	 * @param privacyAccount 脱敏后的三方登录账号
	 * @param verificationCode 验证码
	 * @param timeStamp  时间戳
	 */
	public HrLoginVO(String loginType, String account, String privacyAccount, String verificationCode,
			long timeStamp) {
		// Values are stored as given, with no null or format checks. privacyAccount is not derived
		// from account, so the caller must supply both.
		this.loginType = loginType;
		this.account = account;
		this.privacyAccount = privacyAccount;
		this.verificationCode = verificationCode;
		// timeStamp is a primitive long, so it can never be null. Its unit and origin are whatever
		// the caller passes.
		this.timeStamp = timeStamp;
	}

	/**
	 * 获取登录类型
	 * @return
	 */
	public String getLoginType() {
		return loginType;
	}

	/**
	 * 设置登录类型
	 * @param loginType
	 */
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	/**
	 * 获取三方登录账号
	 * @return
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * 设置三方登录账号
	 * @param account
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * 获取脱敏后的三方登录账号
	 * @return
	 */
	public String getPrivacyAccount() {
		return privacyAccount;
	}

	/**
	 * 设置脱敏后的三方登录账号
	 * @param privacyAccount
	 */
	public void setPrivacyAccount(String privacyAccount) {
		this.privacyAccount = privacyAccount;
	}

	/**
	 * 获取验证码
	 * @return
	 */
	public String getVerificationCode() {
		return verificationCode;
	}

	/**
	 * 设置验证码
	 * @param verificationCode
	 */
	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	/**
	 * 获取时间戳
	 * @return
	 */
	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * 设置时间戳
	 * @param timeStamp
	 */
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

}
