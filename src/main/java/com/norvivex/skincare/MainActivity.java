/*
 * Main screen with a navigation drawer and one tab of posts per category. onCreate builds
 * mCategories from a fixed "all posts" entry followed by any categories in the intent, then makes
 * one PostListFragment per entry and links the tabs to the pager. Drawer items open other screens
 * through AppUtils, and the back key exits only when pressed twice within two seconds. The
 * favorites badge is refreshed on resume and after every post click.
 */
package com.norvivex.skincare;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivex.skincare.d.Category;
import com.norvivex.skincare.d.Post;
import com.norvivex.skincare.e.AppUtils;
import com.norvivex.skincare.fragment.PostListFragment;
import com.evernote.android.state.State;
import com.rakoon.skincare.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity implements PostListFragment.PostListListener {

    private NavigationView navigationView;
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long lastBackPressTime = 0;


    @State
    ArrayList<Category> mCategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setupToolbar();
        setupDrawer();
        // Must run before setupViewPager, since the pager makes one tab for each entry in
        // mCategories.
        setupCategories();
        ViewPager viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        if (getSupportActionBar() != null) getSupportActionBar().setTitle(R.string.app_name);
    }

    private void setupCategories() {
        // The list is cleared and rebuilt from the intent on every onCreate, so the tabs always
        // follow the intent extras.
        mCategories.clear();
        // Id -1 marks the all-posts entry, which always comes first and so becomes tab 0.
        Category category = new Category(-1);
        category.name = getString(R.string.all_posts);
        mCategories.add(category);
        if (getIntent().hasExtra("KEY_CATEGORIES")) {
            ArrayList<Category> categories = (ArrayList<Category>) getIntent().getSerializableExtra("KEY_CATEGORIES");
            mCategories.addAll(categories);
        }
    }

    private void setupDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                return handleNavigationItem(item.getItemId());
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press and is only closed; only with the drawer shut does
        // back count toward exiting.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            exitOnDoubleBack();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Search is opened here, and the item is still passed on to the superclass.
        if (id == R.id.action_search) {
        AppUtils.openSearch(this);
    }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the AppUtils action for a known id, then closes the drawer and returns true for any id,
     * including ones matched by no branch.
     */
    public boolean handleNavigationItem(int id) {
        if (id == R.id.nav_favorites) {
            AppUtils.openTerms(this);
        } else if (id == R.id.nav_rate) {
            AppUtils.rateApp(this);
        }  else if (id == R.id.nav_app_link_share) {
        AppUtils.shareApp(this);
    }else if (id == R.id.nav_settings) {
            AppUtils.openSettings(this);
        }else if (id == R.id.nav_terms) {
            AppUtils.openTermsOfService(this);
        } else if (id == R.id.nav_privacy) {
            AppUtils.openPrivacyPolicy(this);
        } else if (id == R.id.nav_copyright) {
            AppUtils.openCopyright(this);
        } else if (id == R.id.nav_about) {
            AppUtils.openAbout(this);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void exitOnDoubleBack() {
        // Two-second window: a press at t shows the toast, a press at t+1500 ms finishes, and a
        // press at t+2500 ms shows the toast again and resets t.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, R.string.press_again_exit_app, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            //Do not call super.
            finish();
        }
    }

    @Override
    protected void onResume() {
        // The badge is refreshed every time the screen comes back, so favorites changed on other
        // screens show up here.
        updateBadgeCount(navigationView, R.id.nav_favorites, favoritesStore.getFavoriteCount());
        super.onResume();
    }

    private void updateBadgeCount(NavigationView nv, int menuItemId, int count) {
        final Menu menu = nv.getMenu();
        // The count sits in the menu item's action view, in its child with id counter.
        final View counter = menu.findItem(menuItemId).getActionView();
        ((TextView) counter.findViewById(R.id.counter)).
                setText(String.format(Locale.getDefault(), "%d", count));
    }

    private void setupViewPager(ViewPager viewPager) {
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager());

        // Tabs follow the list order. Each fragment gets its category through its arguments, with
        // selected set to 2 before it is serialized.
        for (Category category : mCategories) {
            PostListFragment fragment = new PostListFragment();
            Bundle bundle = new Bundle();
            category.selected = 2;
            bundle.putSerializable(PostListFragment.termArgKey, category);
            fragment.setArguments(bundle);
            adapter.addFragment(fragment, category.name);
        }
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onPostClick(View postView, Post post) {
        // The click is passed to the favorite listener first, then the badge is updated to the new
        // favorite count.
        favoriteListener.onItemClick(postView, post);
        updateBadgeCount(navigationView, R.id.nav_favorites, favoritesStore.getFavoriteCount());
    }

    /**
     * Keeps fragments and titles in two lists with the same index; addFragment appends to both, so
     * position n has fragment n and title n.
     */
    class CategoryPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Builds the intent that setupCategories reads; the list is put under KEY_CATEGORIES and
     * becomes the tabs after "all posts".
     */
    public static Intent createIntent(AppCompatActivity context, ArrayList<Category> categories) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("KEY_CATEGORIES", categories);
        return intent;
    }
}
