package com.example.nhat64.bigbuy2009017;

import java.util.ArrayList;

public class UserSession {
    // The digits of users.type, one per permission ("1" orders ... "6" manage)
    public static String permissions = "";
    // Users with the setup permission "5"
    public static ArrayList<String> privilegedUsers = new ArrayList<String>();
    public String username;

    /**
     * Only the user name is kept. The statics are overwritten by each new instance.
     */
    public UserSession(String areas, int code, String name, String password, String phone, String type, String username) {
        this.username = username;
        permissions = type;
        privilegedUsers.clear();
        if (type.contains("5")) privilegedUsers.add(username);
    }
}
