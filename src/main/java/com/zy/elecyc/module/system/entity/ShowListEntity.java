package com.zy.elecyc.module.system.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The device ids whose renewal prompt was already shown, kept as JSON in preferences.
 */
public class ShowListEntity implements Serializable {
    private List<String> list;

    /**
     * No-arg constructor for JSON parsing. list stays null when the stored JSON lacks it.
     */
    public ShowListEntity() {
    }

    public ShowListEntity(List<String> list) {
        // Keeps the caller's list itself, not a copy.
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
