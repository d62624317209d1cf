package com.norvivex.skincare.d;

/**
 * A push message's title and body, and the post it names once that post has been fetched.
 */
public class PushPayload {

    public String title;

    public String body;

    public Post post;
}
