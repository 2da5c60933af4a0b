/*
 * Holds process-wide static state that the screens share. This covers the logged-in user's session
 * fields, cached result lists, navigation flags and the server request templates. initValue puts
 * the session and cache fields back to their starting values by assigning null or new empty
 * collections. Any code still holding an old collection therefore keeps an emptied object rather
 * than the new one.
 */
package com.calmeria.medical.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobalInfo
{
	/**
	 * The *Api strings below carry no host and are relative paths.
	 */
	public final static String baseUrl = "http://api.service.example/";
	public final static String reportUrl = "http://api.service.example/";
	/**
	 * These session strings start empty, and initValue resets them. UserCenter_Activity treats a
	 * type of "1" as a hospital account.
	 */
	public static String signature = "";
	public static String uid = "";
	public static String username = "";
	public static String type = "";
	public static String count = "";
	/**
	 * items stays null until it is assigned. initValue empties it and then sets it back to null,
	 * so readers must check for null.
	 */
	public static ArrayList<HashMap<String, String>> items;
	/** The hot keywords ("detailid", "keyword") that Opening_Activity loads; search results go to items. */
	public static ArrayList<HashMap<String, String>> keywordItems;
	/**
	 * The two report lists follow the same rule as items: null until loaded and null again after a
	 * reset.
	 */
	public static ArrayList<HashMap<String, String>> reportItems;
	public static ArrayList<HashMap<String, String>> reportDetailItems;
	
	/**
	 * isLogin is cleared both by initValue and by the logout dialog in UserCenter_Activity.
	 */
	public static boolean isLogin = false;
	public static boolean isFromQuestion = false;
	public static boolean isCompleted = false;
	
	public static boolean quitApp = false;

	/**
	 * Unlike the result lists, initValue never leaves dataArray or lib null, because it swaps in
	 * fresh empty instances.
	 */
	public static ArrayList<ArrayList<ItemPack>> dataArray = new ArrayList<ArrayList<ItemPack>>();
	public static HashMap<String, ArrayList<ItemPack>> lib = new HashMap<String, ArrayList<ItemPack>>();

	/**
	 * initValue does not reset these coordinates or phoneNumber.
	 */
	public static double longitude = 121.460670;
	public static double latitude = 31.200344;

	public static ArrayList<Context> sceneArray = new ArrayList<Context>();
	public static HashMap<String, String> dataLibrary = new HashMap<String, String>();

	public static String phoneNumber = "12345678";
	
	public static String strYear = "";
	public static String strMonth = "";
	public static String strDay = "";
	public static String strWeek = "";
	
	/**
	 * UserCenter_Activity finishes each activity in this list when it is created, and initValue
	 * leaves the list untouched.
	 */
	public static ArrayList<Activity> usercentetArray = new ArrayList<Activity>();
	
	// The account calls carry the user's details in a POST body (the *Param templates), not in the address.
	public static String registApi = "appdatasource.php?mod=userreg";
	/**
	 * Words ending in Replace, such as usernameReplace, are placeholders in these templates for
	 * per-request values.
	 */
	public static String registParam = "username=usernameReplace&password=passwordReplace&email=emailReplace";
	public static String loginApi = "appdatasource.php?mod=userlogin";
	public static String loginParam = "username=usernameReplace&password=passwordReplace";
	public static String keywordsApi = "appdatasource.php?mod=keywords&offset=0&limit=32";
	public static String searchquestionApi = "appdatasource.php?mod=searchquestion&keyword=keywordReplace";
	public static String showquestionApi = "appdatasource.php?mod=showquestion&tid=tidReplace";
	public static String searchillnessApi = "appdatasource.php?mod=searchillness&keyword=keywordReplace";
	public static String showillnessApi = "appdatasource.php?mod=showillness&aid=aidReplace";
	public static String artlistApi = "appdatasource.php?mod=artlist&catid=catidReplace&type=typeReplace&offset=0";
	public static String articleApi = "appdatasource.php?mod=article&aid=aidReplace";
	public static String myquestionlistApi = "appdatasource.php?mod=myquestionlist&isreply=isreplyReplace&signature=signatureReplace";
	/**
	 * These three templates share mod=querysamplelist, offset 0 and limit 100. They differ only in
	 * the filter they send: cystart/cyend, cdstart/cdend, or a single ybid.
	 */
	public static String querysamplelistApi = "mobileapi.php?mod=querysamplelist&username=usernameReplace&cystart=cystartReplace&cyend=cyendReplace&offset=0&limit=100";
	public static String querytestlistApi = "mobileapi.php?mod=querysamplelist&username=usernameReplace&cdstart=cdstartReplace&cdend=cdendReplace&offset=0&limit=100";
	public static String queryybidlistApi = "mobileapi.php?mod=querysamplelist&username=usernameReplace&ybid=ybidReplace";
	public static String querysamplelistdetailApi = "mobileapi.php?mod=querysamplelistdetail&cdrq=cdrqReplace&yqdh=yqdhReplace&ybbh=ybbhReplace";
	public static String mypmlistApi = "appdatasource.php?mod=mypmlist&signature=signatureReplace";
	public static String showmypmApi = "appdatasource.php?mod=showmypm&signature=signatureReplace&mid=midReplace";
	public static String submitaiwenApi = "appdatasource.php?mod=submitaiwen";
	public static String updataApi = "appdatasource.php?mod=verupdate&version=5&ostype=android";
	
	/**
	 * hotKeyword and hotString each hold 32 semicolon-separated entries, matching the limit=32 in
	 * keywordsApi. The nth id therefore sits at the same position as the nth name.
	 */
	public static String hotKeyword = "1206;1201;1179;1106;1100;1098;1093;1084;1068;1059;1046;1005;998;995;960;874;839;823;798;600;569;567;528;527;503;361;224;202;201;180;174;162";
	public static String hotString = "乳腺癌21基因;HER-2基因扩增;K-ras基因突变;促红细胞生成素EPO;乳胶凝集试验（隐球菌）;G/Gm实验;免疫固定电泳;白血病/淋巴瘤免疫分型;IGH/TCR重排;融合基因筛查;融合基因BCR-ABL;JAK-2基因突变检测;染色体核型分析;骨髓活检;高血压三项;质谱代谢病检测;甲状腺功能检测;性激素;糖化血红蛋白;过敏原检测;Y染色体微缺失(AZF)检测;封闭抗体;HPV病毒学检测;液基细胞学检测TCT;TORCH检测;抗核抗体;γ干扰素释放试验;高灵敏丙肝病毒RNA（HCV RNA）检测;丙肝病毒基因分型;乙肝病毒P区耐药;高灵敏度乙肝病毒DNA(HBV-DNA)检测;儿茶酚胺";
	
	/**
	 * Resets the session and cache state. The templates, coordinates, phoneNumber and
	 * usercentetArray keep their values.
	 */
	public static void initValue()
	{
		signature = "";
		uid = "";
		username = "";
		type = "";
		count = "";
		if (items!=null)
		{
			items.clear();
			items = null;
		}
		// keywordItems is set to null without being cleared, so a list that another holder still
		// references keeps its entries.
		keywordItems = null;
		if (reportItems!=null)
		{
			reportItems.clear();
			reportItems = null;
		}
		if (reportDetailItems!=null)
		{
			reportDetailItems.clear();
			reportDetailItems = null;
		}
		isLogin = false;
		isFromQuestion = false;
		isCompleted = false;
		quitApp = false;
		if (dataArray!=null)
		{
			dataArray.clear();
			dataArray = null;
			dataArray = new ArrayList<ArrayList<ItemPack>>();
		}
		if (lib!=null)
		{
			lib.clear();
			lib = null;
			lib = new HashMap<String, ArrayList<ItemPack>>();
		}
		if (sceneArray!=null)
		{
			sceneArray.clear();
			sceneArray = null;
			sceneArray = new ArrayList<Context>();
		}
		if (dataLibrary!=null)
		{
			dataLibrary.clear();
			dataLibrary = null;
			dataLibrary = new HashMap<String, String>();
		}
		strYear = "";
		strMonth = "";
		strDay = "";
		strWeek = "";
	}
	
}
