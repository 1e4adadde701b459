/*
 * Holds one users row, with fields in the order loadUsers selects them: code, name, user, type,
 * pass.
 */
package com.example.nhat64.bigbuy2009017.model;

public class UserItem {
    public int id;
    public String fullName, userName, role, password;

    public UserItem(int id, String fullName, String userName, String role, String password) {
        this.id = id;
        this.fullName = fullName;
        this.userName = userName;
        this.role = role;
        this.password = password;
    }
}
