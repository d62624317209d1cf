/*
 * Models a post as Gson maps it from JSON and as FavoritesDbHelper stores it, with nested title,
 * categories, tags, comments, images and a rating. Related posts appear both as ids and as full
 * Post objects, so a Post can contain other Posts. Implementing Serializable lets the whole tree,
 * nested classes included, go through Java serialization.
 */
package com.norvivex.skincare.d;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Post implements Serializable {

    @SerializedName("id")
    public int id;

    /**
     * The JSON title is an object, and its rendered field carries the text that getTitle returns.
     */
    @SerializedName("title")
    public PostTitle title;

    @SerializedName("categories")
    public List<Category> categories = new ArrayList<>();

    @SerializedName("tags")
    public List<Category> tags = new ArrayList<>();

    @SerializedName("date_gmt")
    public String dateGmt;

    @SerializedName("author")
    public String author;

    @SerializedName("image")
    public String image;

    @SerializedName("video")
    public String video;

    @SerializedName("images")
    public List<String> images = new ArrayList<>();

    @SerializedName("comments")
    public ArrayList<Comment> comments = new ArrayList<>();

    @SerializedName("related")
    public List<Integer> related = new ArrayList<>();

    @SerializedName("related_posts")
    public List<Post> relatedPosts = new ArrayList<>();

    @SerializedName("fav")
    public int fav;

    @SerializedName("rating")
    public Rating rating;

    static class PostTitle implements Serializable {
        @SerializedName("rendered")
        String rendered;
    }

    public static class Rating implements Serializable {
        @SerializedName("max")
        public int max;

        @SerializedName("average")
        public float average;

        @SerializedName("votes")
        public int votes;

        @SerializedName("rated")
        public boolean rated;

        /**
         * Two ratings are equal when all four fields match; average is compared with
         * Float.compare, so NaN equals NaN.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Rating rating = (Rating) o;

            if (max != rating.max) return false;
            if (Float.compare(rating.average, average) != 0) return false;
            if (votes != rating.votes) return false;
            return rated == rating.rated;
        }

    }

    public String getTitle() {
        // Throws NullPointerException when the JSON had no title.
        return title.rendered;
    }

}
