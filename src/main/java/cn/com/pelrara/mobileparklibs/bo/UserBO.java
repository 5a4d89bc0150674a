/*
 * Public-field record of a user's phone number, nickname, ID, app token and avatar path.
 */
package cn.com.pelrara.mobileparklibs.bo;

/**
 * 用户信息
 */
public class UserBO {
	public String telNo;
	public String nickName;
	public String userID;
	public String appToken;
	public String headImagePath;
}
