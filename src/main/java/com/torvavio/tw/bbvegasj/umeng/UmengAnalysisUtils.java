/*
 * Static wrappers that forward page views, custom events, sign-ins and game statistics (player
 * level, payments, item buys and uses, bonuses and level start, finish and fail) to the Umeng
 * agents, each logging a debug line under TAG. Only the custom-event call needs a context, and it
 * uses the activity captured in currentActivity when the class is loaded. Page statistics rely on
 * the caller pairing UmengAnalyticsBeginLogPage and UmengAnalyticsEndLogPage with the same page
 * name.
 */
package com.torvavio.tw.bbvegasj.umeng;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class UmengAnalysisUtils extends Cocos2dxActivity {

	/**
	 * Read once during static initialization from whatever Cocos2dxActivity.getContext() returns
	 * then, so a later change of activity is not picked up here.
	 */
	public static Cocos2dxActivity currentActivity = (Cocos2dxActivity)Cocos2dxActivity
			.getContext();
	private static final String TAG = UmengAnalysisUtils.class.getSimpleName();

	/*
	 * onPageStart(page), onPageEnd(page)
	 * 
	 * 页面统计：进入页面时调用 onPageStart，离开页面时调用 onPageEnd。
	 */

	public static void UmengAnalyticsBeginLogPage(String pageName) {

		MobclickAgent.onPageStart(pageName); // 统计页面

		Log.d(TAG, "UmengAnalyticsBeginLogPage");
		
	}

	public static void UmengAnalyticsEndLogPage(String pageName) {

		MobclickAgent.onPageEnd(pageName);

		Log.d(TAG, "UmengAnalyticsEndLogPage");

	}

	public static void UmengAnalyticsSendEvent(String eventId, String label) {

		// The only method here that passes a context to the agent, and it uses the activity
		// captured at class load.
		MobclickAgent.onEvent(currentActivity, eventId, label);

		Log.d(TAG, "UmengAnalyticsSendEvent");
	}

	/*
	 * 帐号登录统计
	 */
	public static void UmengAnalyticsProfileSignIn(String user_id,
			String provider) {
		// The agent receives the provider first and the user id second, the reverse of this
		// method's parameter order.
		MobclickAgent.onProfileSignIn(provider, user_id);
		Log.d(TAG, "UmengAnalyticsProfileSignIn");
	}

	/*
	 * 设置当前玩家等级，每次玩家等级提升，调用该接口。
	 */
	public static void UmengAnalyticsSetUserLevel(int level) {
		Log.d(TAG, "UmengAnalyticsSetUserLevel");
		UMGameAgent.setPlayerLevel(level);
	}

	/*
	 * 充值接口
	 * 
	 * @param cash 　　 int类型，充值的真实货币数量
	 * 
	 * @param source 　　 int类型，支付渠道
	 * 
	 * @param coin int类型，购买的游戏币的数量
	 */

	public static void UmengAnalyticsPay(int cash, int source, int coin) {
		Log.d(TAG, "UmengAnalyticsPay 3");
		// Coin is passed before source, unlike this method's parameter order (cash, source, coin).
		UMGameAgent.pay(cash, coin, source);
	}

	/*
	 * 充值接口
	 * 
	 * @param cash 　　 int类型，充值的真实货币数量
	 * 
	 * @param source 　　 int类型，支付渠道
	 * 
	 * @param item String类型，购买道具的名称
	 * 
	 * @param amount int类型，购买的道具数量
	 * 
	 * @param price 　　 int类型，购买的道具时支付的游戏币数量
	 */
	public static void UmengAnalyticsPay(int cash, int source,
			String item, int amount, int price) {
		Log.d(TAG, "UmengAnalyticsPay 5");
		// Reordered for the agent, which takes (cash, item, amount, price, source).
		UMGameAgent.pay(cash, item, amount, price, source);
	}

	/*
	 * 购买与使用道具的统计接口
	 */

	public static void UmengAnalyticsBuy(String item, int amount,
			int price) {
		Log.d(TAG, "UmengAnalyticsBuy");
		UMGameAgent.buy(item, amount, price);
	}
	
	public static void UmengAnalyticsUse(String item, int amount,
			int price) {
		Log.d(TAG, "UmengAnalyticsUse");
		UMGameAgent.use(item, amount, price);
	}

	/*
	 * 赠送情况统计的接口
	 */
	public static void UmengAnalyticsBonus(int coin, int trigger) {
		Log.d(TAG, "UmengAnalyticsBonus 2");
		// Records coins given, tagged with the trigger value as passed.
		UMGameAgent.bonus(coin, trigger);
	}

	public static void UmengAnalyticsBonus(String item, int amount,
			int price, int trigger) {
		Log.d(TAG, "UmengAnalyticsBonus 4");
		// Records given items (name, count, coin price), tagged with the trigger value.
		UMGameAgent.bonus(item, amount, price, trigger);
	}

	/*
	 * 统计关键等级的接口：开始、完成、失败。
	 */

	public static void UmengAnalyticsStartLevel(String level) {
		Log.d(TAG, "UmengAnalyticsStartLevel");
		// Start, finish and fail all take the level as a string, so the same string must be used
		// for one level across the three calls.
		UMGameAgent.startLevel(level);
	}

	public static void UmengAnalyticsFinishLevel(String level) {
		Log.d(TAG, "UmengAnalyticsFinishLevel");
		UMGameAgent.finishLevel(level);
	}

	public static void UmengAnalyticsFailLevel(String level) {
		Log.d(TAG, "UmengAnalyticsFailLevel");
		UMGameAgent.failLevel(level);
	}
}
