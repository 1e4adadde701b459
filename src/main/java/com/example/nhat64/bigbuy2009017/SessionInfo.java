/*
 * Constructing an instance copies its id argument into the static id, which starts as "-1".
 */
package com.example.nhat64.bigbuy2009017;

public class SessionInfo {
    public static String id = "-1";

    public SessionInfo(String code, int type, String name, String description, String detail, String id, String extra) {
        SessionInfo.id = id;
    }
}
