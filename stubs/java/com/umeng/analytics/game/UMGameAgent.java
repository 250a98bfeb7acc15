/*
 * Stand-in for the Umeng game analytics agent (a service not served here): each call is logged
 * with its name and its arguments by parameter name, in the parameter order of the agent's API.
 */
package com.umeng.analytics.game;

import android.util.Log;

public class UMGameAgent {

    private static final String TAG = "UMGameAgent";

    public static void setPlayerLevel(int level) {
        Log.d(TAG, "setPlayerLevel level=" + level);
    }

    public static void pay(double money, double coin, int source) {
        Log.d(TAG, "pay money=" + money + " coin=" + coin + " source=" + source);
    }

    public static void pay(double money, String item, int number, double price, int source) {
        Log.d(TAG, "pay money=" + money + " item=" + item + " number=" + number
                + " price=" + price + " source=" + source);
    }

    public static void buy(String item, int number, double price) {
        Log.d(TAG, "buy item=" + item + " number=" + number + " price=" + price);
    }

    public static void use(String item, int number, double price) {
        Log.d(TAG, "use item=" + item + " number=" + number + " price=" + price);
    }

    public static void bonus(double coin, int trigger) {
        Log.d(TAG, "bonus coin=" + coin + " trigger=" + trigger);
    }

    public static void bonus(String item, int number, double price, int trigger) {
        Log.d(TAG, "bonus item=" + item + " number=" + number + " price=" + price
                + " trigger=" + trigger);
    }

    public static void startLevel(String level) {
        Log.d(TAG, "startLevel level=" + level);
    }

    public static void finishLevel(String level) {
        Log.d(TAG, "finishLevel level=" + level);
    }

    public static void failLevel(String level) {
        Log.d(TAG, "failLevel level=" + level);
    }
}
