/*
 * Calls every UmengAnalysisUtils entry point once, after AppActivity is set up, and reads back
 * what the MobclickAgent and UMGameAgent classes wrote under their own log tags. The expected list
 * pins down both the order of calls and how arguments map onto the agents. For example,
 * UmengAnalyticsPay(100, 2, 5000) logs money 100.0, coin 5000.0 and source 2, so the second
 * argument is the source. UmengAnalyticsProfileSignIn takes the user id first but logs provider
 * before puid. Whole-number amounts show up as doubles such as 50.0, so the wrappers pass them on
 * widened.
 */
package com.torvavio.tw.bbvegasj.umeng;

import static org.junit.Assert.assertEquals;

import bbin.mobile.bbvegas.AppActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UmengAnalysisUtilsTest {

    @Test
    public void everyCallReachesTheAgentsWithItsArgumentsInTheirOrder() {
        Robolectric.setupActivity(AppActivity.class);
        UmengAnalysisUtils.UmengAnalyticsBeginLogPage("lobby");
        UmengAnalysisUtils.UmengAnalyticsEndLogPage("lobby");
        UmengAnalysisUtils.UmengAnalyticsSendEvent("spin", "slots");
        UmengAnalysisUtils.UmengAnalyticsProfileSignIn("u42", "wechat");
        UmengAnalysisUtils.UmengAnalyticsSetUserLevel(7);
        UmengAnalysisUtils.UmengAnalyticsPay(100, 2, 5000);
        UmengAnalysisUtils.UmengAnalyticsPay(100, 2, "chips", 3, 50);
        UmengAnalysisUtils.UmengAnalyticsBuy("chips", 3, 50);
        UmengAnalysisUtils.UmengAnalyticsUse("chips", 1, 50);
        UmengAnalysisUtils.UmengAnalyticsBonus(10, 1);
        UmengAnalysisUtils.UmengAnalyticsBonus("chips", 4, 50, 1);
        UmengAnalysisUtils.UmengAnalyticsStartLevel("2");
        UmengAnalysisUtils.UmengAnalyticsFinishLevel("2");
        UmengAnalysisUtils.UmengAnalyticsFailLevel("3");

        List<String> calls = new ArrayList<String>();
        // Only these two tags are kept, so log output from the activity or other code does not
        // disturb the expected list.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.tag.equals("MobclickAgent") || item.tag.equals("UMGameAgent"))
                calls.add(item.msg);
        assertEquals(List.of("onPageStart viewName=lobby", "onPageEnd viewName=lobby",
                "onEvent eventId=spin label=slots", "onProfileSignIn provider=wechat puid=u42",
                "setPlayerLevel level=7", "pay money=100.0 coin=5000.0 source=2",
                "pay money=100.0 item=chips number=3 price=50.0 source=2", "buy item=chips number=3 price=50.0",
                "use item=chips number=1 price=50.0", "bonus coin=10.0 trigger=1",
                "bonus item=chips number=4 price=50.0 trigger=1", "startLevel level=2", "finishLevel level=2",
                "failLevel level=3"), calls);
    }
}
