/*
 * Holds app-wide values in static fields: the log tag, per-user and settings values that the boxes
 * read when they build requests, API paths appended to the decoded base URL (most of them end in
 * "hash=" so that a Base64 hash can follow), and a 25-entry integer list.
 */
package com.jalderix.bucksbuddy.controls;

public class Constant {
    public static final String Tag = "BucksBuddy";

    public static String USER_ID;
    public static int BONUS;
    public static int REFER;
    public static int REDEEM;
    public static int VERSION;
    public static String LINK;

    public static String GET_USER = "api/get_user?hash=";
    public static String USER_REGISTER = "api/user_register?hash=";
    public static String GET_SETTING = "api/get_settings";
    public static String POST_TXN = "api/user_txn?hash=";
    public static String GET_TXN = "api/get_recent_posts?hash=";
    public static String CHECK_REFER = "api/check_refer?hash=";

    public static final int[] spinList = new int[]{
            3, 1, 2, 1, 4, 1, 2, 1, 5, 1, 2, 1, 3, 1, 2, 1, 4, 1, 2, 1, 5, 1, 2, 1, 10};
}
