/*
 * Runs the start-up sequence before the main screen opens: a permission check, a category download
 * and a deep-link check. startupStep and runStartupStep step through these one at a time. Steps
 * that wait on the user or the network advance the counter from their callback and call
 * runStartupStep again. The downloaded categories are handed to MainActivity, and a link carrying
 * a post id opens that post on top of the main screen. onDestroy cancels whatever request,
 * snackbar or timer is still pending.
 */
package com.norvivex.skincare;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.norvivex.skincare.api.ApiClient;
import com.norvivex.skincare.d.Category;
import com.norvivex.skincare.d.Post;
import com.norvivex.skincare.e.AppUtils;
import com.norvivex.skincare.e.PermissionUtils;
import com.rakoon.skincare.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {

    private View parentView;
    private ProgressBar progressBar;
    private Snackbar snackbar;
    private Timer timer;
    private Call<Post> postCall;
    private Call<List<Category>> categoryCall;
    /**
     * Filled only by a successful category fetch and passed to every MainActivity intent built
     * here.
     */
    public ArrayList<Category> categories = new ArrayList<>();
    /**
     * Step counter: 0 checks permissions, 1 fetches categories and 2 handles the deep link.
     */
    private int startupStep = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        parentView = findViewById(R.id.parent_view);
        progressBar = findViewById(R.id.progressBar);

        runStartupStep();
    }

    /*
    runs the startup steps in order
    Case 1 - fetch the categories
    Case 2 - handle deep link
    Any other step - check permission
     */
    private void runStartupStep() {
        switch (startupStep) {
            // Step 0 lands here. On Android M and later, missing permissions are requested under
            // code 200 and the sequence pauses until onRequestPermissionsResult; otherwise the
            // method moves to step 1 by calling itself.
            default:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissionsNeeded = PermissionUtils.getMissingPermissions(this);
                    if (permissionsNeeded.length != 0) {
                        requestPermissions(permissionsNeeded, 200);
                        break;
                    }
                }
                startupStep++;
                runStartupStep();
                break;
            case 1:
                fetchCategories();
                break;
            case 2:
                handleDeepLink();
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        if (categoryCall != null && categoryCall.isExecuted()) {
            categoryCall.cancel();
        }
        if (postCall != null && postCall.isExecuted()) {
            postCall.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }



    /*
    Fetch the category from the Rest API
     */
    private void fetchCategories() {
        progressBar.setVisibility(View.VISIBLE);
        categoryCall = ApiClient.getService(getApplicationContext()).getCategories();
        categoryCall.enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                List<Category> receivedCategories = response.body();
                // The received list is filtered through AppUtils.keepNonEmptyCategories before it
                // is added.
                if (receivedCategories != null) {
                    categories.addAll(AppUtils.keepNonEmptyCategories(receivedCategories));
                } else {
                    // A missing body is routed to onFailure, and the return keeps the step from
                    // advancing, so the retry snackbar is the only way forward.
                    onFailure(call, new Throwable("No valid category came from server!"));
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Success moves to step 2, the deep-link check.
                startupStep++;
                runStartupStep();
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                showRetrySnackbar(getString(R.string.no_category));
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Retry button in the case the no data in the feeds
     * @param text message to show
     */
    private void showRetrySnackbar(String text) {
        // Indefinite, so it stays until the user retries or onDestroy dismisses it. Retry fetches
        // again without touching startupStep, which is still 1.
        snackbar = Snackbar.make(parentView, text, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchCategories();
            }
        });
        snackbar.show();
    }


    /*
    This is used for deeplinking of the app
     */
    private void handleDeepLink() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String data = intent.getDataString();

        // Only a VIEW intent with data is checked; any other launch goes straight to the main
        // screen.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // matches links carrying a numeric post id such as ?p=123
            Pattern pattern = Pattern.compile(".*?p=([0-9]+)");
            Matcher matcher = pattern.matcher(data);

            if (matcher.find()) {
                int postId = Integer.parseInt(matcher.group(1));
                openPostFromLink(postId);
            } else {
                openMainScreen();
            }
        } else {
            openMainScreen();
        }
    }

    private void openPostFromLink(int postId) {
        postCall = ApiClient.getService(this).getPost(postId);
        postCall.enqueue(new Callback<Post>() {
            @Override
            public void onResponse(Call<Post> call, Response<Post> response) {
                Post post = response.body();
                if (post != null) {
                    // Builds a back stack of MainActivity and then PostDetailActivity, so going
                    // back from the post lands on the main screen; the splash then closes.
                    TaskStackBuilder.create(SplashActivity.this)
                            .addNextIntent(MainActivity.createIntent(SplashActivity.this, categories))
                            .addNextIntent(PostDetailActivity.createIntent(SplashActivity.this, post))
                            .startActivities();
                    finish();
                } else {
                    // A missing post or a failed request falls back to the plain main screen.
                    openMainScreen();
                }
            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {
                openMainScreen();
            }
        });
    }

    /*
    After the completed of the splash screen then open the main activity
     */
    private void openMainScreen() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                startActivity(MainActivity.createIntent(SplashActivity.this, categories));
                finish();
            }
        };
        timer = new Timer();
        // Waits 2000 ms on the Timer's own thread before starting MainActivity; the timer is kept
        // so onDestroy can cancel it before it fires.
        timer.schedule(task, 2000L);
    }

    //this is for the ask of the permission from the the user
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Moves past the permission step whatever the grant results are, so start-up goes on even
        // if permissions are refused.
        if (requestCode == 200) {
            startupStep++;
            runStartupStep();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
