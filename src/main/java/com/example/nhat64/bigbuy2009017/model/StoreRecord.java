/*
 * Holds one record as seven public strings, counts included, each set from the constructor
 * argument of the same name.
 */
package com.example.nhat64.bigbuy2009017.model;

public class StoreRecord {
    public String m_code, s_time, so_truoc, so_vao, so_xuat, so_ban, so_ton;

    public StoreRecord(String m_code, String s_time, String so_truoc, String so_vao, String so_xuat, String so_ban, String so_ton) {
        this.m_code = m_code; this.s_time = s_time; this.so_truoc = so_truoc; this.so_vao = so_vao;
        this.so_xuat = so_xuat; this.so_ban = so_ban; this.so_ton = so_ton;
    }
}
