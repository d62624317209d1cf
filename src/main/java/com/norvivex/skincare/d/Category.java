/*
 * Holds a category or tag mapped from the JSON keys id, name and count, plus a selected value.
 */
package com.norvivex.skincare.d;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable {
    @SerializedName("id")
    public int id = -1;

    @SerializedName("name")
    public String name;

    @SerializedName("count")
    public int count = 0;

    public int selected;

    public Category(int id) {
        this.id = id;
    }
}
