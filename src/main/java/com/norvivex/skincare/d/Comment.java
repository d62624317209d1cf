/*
 * Holds one reader comment mapped by Gson from JSON. Its text sits in a nested content object
 * under rendered, and getContentText returns null when that object is absent.
 */
package com.norvivex.skincare.d;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Comment implements Serializable{

    @SerializedName("id")
    public int id = -1;

    @SerializedName("date_gmt")
    public String dateGmt;

    @SerializedName("author_name")
    public String authorName;

    @SerializedName("content")
    private CommentContent content;

    @SerializedName("status")
    public String status;

    public String getContentText() {
        return content != null ? content.text : null;
    }

    static class CommentContent implements Serializable {
        @SerializedName("rendered")
        String text;
    }
}
