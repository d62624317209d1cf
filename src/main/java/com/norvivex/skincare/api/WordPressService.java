/*
 * Declares, as a Retrofit interface, the calls the app makes to a WordPress site's REST API. These
 * cover categories, paged post lists (all posts, or filtered by category, tag or search text),
 * single posts, posts by id, reading and posting comments, and sending a post rating to a custom
 * route. Each method returns an unstarted Call, which the caller runs with execute or enqueue.
 * Every request carries max-age=0, so an HTTP cache must revalidate instead of serving a stored
 * copy.
 */
package com.norvivex.skincare.api;

import com.norvivex.skincare.d.Category;
import com.norvivex.skincare.d.Comment;
import com.norvivex.skincare.d.Post;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WordPressService {

    @Headers({"Cache-Control: max-age=0", "User-Agent: Post"})
    @GET("wp-json/wp/v2/categories")
    Call<List<Category>> getCategories();

    /**
     * FormUrlEncoded sends the three fields as a form body, and the reply is read as a plain
     * String.
     */
    @FormUrlEncoded
    @Headers({"Cache-Control: max-age=0", "User-Agent: Post"})
    @POST("wp-json/emigrant/v1/postratings")
    Call<String> ratePost(@Field("action") String action, @Field("pid") int id, @Field("rate") float rate);

    /**
     * Pages count from 1, and per_page sets the page size. WordPress answers a page past the last
     * one with an error status, so callers get a null body there.
     */
    @Headers({"Cache-Control: max-age=0", "User-Agent: Post"})
    @GET("wp-json/wp/v2/posts")
    Call<List<Post>> getPosts(@Query("page") int page, @Query("per_page") int maxItems);

    /**
     * Retrofit repeats the include[] parameter once for each id in the list.
     */
    @Headers({"Cache-Control: max-age=0", "User-Agent: Post"})
    @GET("wp-json/wp/v2/posts")
    Call<List<Post>> getPostsByIds(@Query("include[]") List<Integer> ids);

    @Headers({"Cache-Control: max-age=0", "User-Agent: Post"})
    @GET("wp-json/wp/v2/posts/{id}")
    Call<Post> getPost(@Path(value = "id", encoded = true) int postId);

    @Headers({"Cache-Control: max-age=0", "User-Agent: Post"})
    @GET("wp-json/wp/v2/posts")
    Call<List<Post>> getPostsByCategory(@Query("page") int page,
                                        @Query("per_page") int maxItems,
                                        @Query("categories") int cat);

    @Headers({"Cache-Control: max-age=0", "User-Agent: Post"})
    @GET("wp-json/wp/v2/posts")
    Call<List<Post>> getPostsByTag(@Query("page") int page,
                                   @Query("per_page") int maxItems,
                                   @Query("tags") int cat);

    @Headers({"Cache-Control: max-age=0", "User-Agent: Post"})
    @GET("wp-json/wp/v2/posts")
    Call<List<Post>> searchPosts(@Query("page") int page,
                                 @Query("per_page") int maxItems,
                                 @Query("search") String query);

    @Headers({"Cache-Control: max-age=0", "User-Agent: Post"})
    @GET("wp-json/wp/v2/comments")
    Call<List<Comment>> getComments(@Query("post") int postId,
                                    @Query("page") int page,
                                    @Query("per_page") int maxItems,
                                    @Query("exclude") String exclude);

    /**
     * The post id goes in the query string, while the author fields and the content go in the form
     * body.
     */
    @Headers({"Cache-Control: max-age=0", "User-Agent: Post"})
    @FormUrlEncoded
    @POST("wp-json/wp/v2/comments")
    Call<Comment> postComment(@Query("post") int postId,
                              @Field("author_email") String email,
                              @Field("author_name") String name,
                              @Field("content") String content);
}
