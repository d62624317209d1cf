/*
 * Wraps one Post set at construction and returns it from getPost.
 */
package com.norvivex.skincare.c;

import com.norvivex.skincare.d.Post;

public class PostHolder {
    private Post post;

    public PostHolder(Post post) {
        this.post = post;
    }

    public Post getPost() {
        return post;
    }
}
