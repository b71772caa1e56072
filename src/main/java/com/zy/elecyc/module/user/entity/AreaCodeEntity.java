/*
 * Holds one row of the country calling-code list: either a letter header (TYPE_LETTER, only letter
 * set) or a country row (TYPE_NAME, english_name and phone_code set). A new instance has type 0,
 * which is TYPE_LETTER, until setType is called.
 */
package com.zy.elecyc.module.user.entity;

import java.io.Serializable;

public class AreaCodeEntity implements Serializable {
    /**
     * These two values double as ListView view types, so they must stay 0 and 1 to match
     * getViewTypeCount() returning 2.
     */
    public static final int TYPE_LETTER = 0;
    public static final int TYPE_NAME = 1;
    private int type;
    private String letter;
    private String english_name;
    private String phone_code;

    public String getEnglish_name() {
        return english_name;
    }

    public String getLetter() {
        return letter;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public int getType() {
        return type;
    }

    public void setEnglish_name(String english_name) {
        this.english_name = english_name;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setPhone_code(String phone_code) {
        this.phone_code = phone_code;
    }

    public void setType(int type) {
        this.type = type;
    }
}
