/*
 * Declares an empty class with no fields or methods.
 */
package com.torvavio.tw.bbvegasj.appctrlutils;

public class AppCtrlUtils {
}
