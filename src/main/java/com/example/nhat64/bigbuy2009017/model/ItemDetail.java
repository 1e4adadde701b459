/*
 * Public-field holder for one item's text details and image bytes, all filled by its constructor.
 */
package com.example.nhat64.bigbuy2009017.model;

public class ItemDetail {
    public byte[] image;
    public String title, subtitle ,code,category,description,unit,id,note;
    /**
     * Parameters come in a different order from the fields: code first, then title and subtitle.
     */
    public ItemDetail(String f_code,String title, String subTitle, String f_category, String f_description,
                      String f_unit , String f_id ,String f_note, int imageId, byte[] image) {
        this.title = title;
        this.subtitle = subTitle;
        this.category = f_category;
        this.code = f_code;
        this.unit = f_unit;
        this.description = f_description;
        this.id = f_id;
        this.note = f_note;
        this.image = image;
    }
}
