package com.example.nhat64.bigbuy2009017.model;

public class StoreRecord {
    public StoreRecord(String m_code, String s_time, String so_truoc, String so_vao, String so_xuat, String so_ban, String so_ton) {
    }
}
