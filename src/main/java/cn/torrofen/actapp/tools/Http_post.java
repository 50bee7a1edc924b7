/*
 * Builds each endpoint address once, at class initialisation, as the shared base address plus a
 * fixed path prefix plus an action name, and holds the one shared client for them.
 */
package cn.torrofen.actapp.tools;

import cn.torrofen.actapp.lib3.asynchttpClient.AsyncHttpClient;

/**
 * The one HTTP client the screens post through, and the addresses they post to.
 */
public class Http_post {
	/**
	 * Created when the class is first loaded and shared by every caller, so its settings apply to
	 * all requests.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * The base has no trailing slash, so this prefix supplies the slashes on both sides of its
	 * path.
	 */
	private static final String MOBILE = My_url.CESHI_URL + "/Act/mobile/";

	public static String iszhuce_url = MOBILE + "isRegistered";
	public static String huoqu_url = MOBILE + "getVerifyCode";
	public static String zhuce_url = MOBILE + "register";
	public static String login_url = MOBILE + "login";
	public static String zh_dasong_url = MOBILE + "forgetPassword";
	public static String zh_yanzheng_url = MOBILE + "checkVerifyCode";
	public static String shezhi_pwd_url = MOBILE + "resetPassword";
	public static String xiugai_pwd_url = MOBILE + "changePassword";
	public static String gerenxinxi_url = MOBILE + "userInfo";
	public static String xinxi_xiugai_url = MOBILE + "updateUserInfo";
	public static String xiugaitouxiang_url = MOBILE + "updateHeadImage";
	public static String chaxun_leixing_url = MOBILE + "subjectCount";
	public static String chaxun_tihao_url = MOBILE + "subjectList";
	public static String chaxun_xiangqing_url = MOBILE + "subjectDetail";
	public static String dianzan_url = MOBILE + "praise";
	public static String chaxun_tongji_url = MOBILE + "queryStatistics";
	public static String chaxun_st_bianhao_url = MOBILE + "wordQuestionNums";
	public static String chaxun_xiangjie_url = MOBILE + "wordList";
}
