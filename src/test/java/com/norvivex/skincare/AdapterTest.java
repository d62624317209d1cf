package com.norvivex.skincare;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.norvivex.skincare.adapters.CommentAdapter;
import com.norvivex.skincare.adapters.PostAdapter;
import com.norvivex.skincare.d.Comment;
import com.norvivex.skincare.d.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;

/** PostAdapter and CommentAdapter: the null loading footer and the load-more page. */
@RunWith(RobolectricTestRunner.class)
public class AdapterTest {

    private final List<Integer> pages = new ArrayList<>();
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final RecyclerView rv = new RecyclerView(activity);

    private void layout() {
        rv.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(100000, EXACTLY));
        rv.layout(0, 0, 480, 100000);
    }

    private <T> void footerAndLoadMore(List<T> items, T item, Runnable addFooter, Runnable removeFooter) {
        RecyclerView.Adapter<?> adapter = rv.getAdapter();
        addFooter.run();
        assertEquals(0, adapter.getItemCount());
        for (int i = 0; i < 10; i++) items.add(item);
        adapter.notifyDataSetChanged();
        layout();
        assertEquals(Arrays.asList(2), pages);

        addFooter.run();
        assertEquals(11, adapter.getItemCount());
        assertNull(items.get(10));
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(10));
        layout();
        assertEquals(Arrays.asList(2), pages);

        removeFooter.run();
        assertEquals(10, adapter.getItemCount());
        for (int i = 0; i < 5; i++) items.add(item);
        adapter.notifyDataSetChanged();
        layout();
        assertEquals(Arrays.asList(2, 3), pages);
    }

    @Test
    public void postAdapterFooterAndLoadMore() {
        rv.setLayoutManager(new LinearLayoutManager(activity));
        List<Post> posts = new ArrayList<>();
        PostAdapter adapter = new PostAdapter(rv, posts, activity);
        adapter.setLoadMoreListener(pages::add);
        rv.setAdapter(adapter);
        footerAndLoadMore(posts, new Gson().fromJson("{'id':1,'title':{'rendered':'T'},'date_gmt':'2024-03-02T08:30:00'}", Post.class),
                adapter::addLoadingFooter, adapter::removeLoadingFooter);
    }

    @Test
    public void commentAdapterFooterAndLoadMore() {
        rv.setLayoutManager(new LinearLayoutManager(activity));
        List<Comment> comments = new ArrayList<>();
        CommentAdapter adapter = new CommentAdapter(comments);
        adapter.setupLoadMore(rv);
        adapter.setLoadMoreListener(pages::add);
        rv.setAdapter(adapter);
        footerAndLoadMore(comments, new Gson().fromJson("{'author_name':'Anna','content':{'rendered':'Hi'},'date_gmt':'2024-03-02T08:30:00'}", Comment.class),
                adapter::addLoadingFooter, adapter::removeLoadingFooter);
    }
}
