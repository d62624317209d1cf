package com.norvivex.skincare;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.norvivex.skincare.d.Category;
import com.norvivex.skincare.e.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import static org.junit.Assert.*;

/** AppUtils: e-mail check, GMT date formatting, locale, category filter, recursive delete, grid columns. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void isValidEmail() {
        assertTrue(AppUtils.isValidEmail("anna.berg@mail.example.com"));
        assertTrue(AppUtils.isValidEmail("Lena_H-1@Example.ORG"));
        assertFalse(AppUtils.isValidEmail("anna@example"));
        assertFalse(AppUtils.isValidEmail("anna@example.museum"));
        assertFalse(AppUtils.isValidEmail("anna berg@example.com"));
        assertFalse(AppUtils.isValidEmail(""));
    }

    @Test
    public void formatDateReadsGmtAndPrintsInDefaultZone() {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            assertEquals("March 02,2024 05:30 PM", AppUtils.formatDate("2024-03-02T08:30:00"));
            TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
            assertEquals("March 01,2024 04:00 PM", AppUtils.formatDate("2024-03-02T00:00:00"));
            assertNull(AppUtils.formatDate("2 March 2024"));
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    @Test
    public void withLocaleAppliesTheGivenLanguage() {
        Locale locale = Locale.getDefault();
        try {
            Context app = RuntimeEnvironment.getApplication();
            assertEquals("fr", AppUtils.withLocale(app, "fr").getResources().getConfiguration().locale.getLanguage());
            assertSame(app, AppUtils.withLocale(app, ""));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void keepNonEmptyCategoriesKeepsOrder() {
        List<Category> all = new ArrayList<>();
        for (int count : new int[]{3, 0, 1, -1, 7}) {
            Category c = new Category(all.size() + 1);
            c.count = count;
            all.add(c);
        }
        List<Integer> ids = new ArrayList<>();
        for (Category c : AppUtils.keepNonEmptyCategories(all)) ids.add(c.id);
        assertEquals(Arrays.asList(1, 3, 5), ids);
        assertEquals(5, all.size());
    }

    @Test
    public void deleteRecursively() throws Exception {
        File root = Files.createTempDirectory("cache").toFile();
        File sub = new File(root, "a/b");
        assertTrue(sub.mkdirs());
        Files.write(new File(sub, "x.bin").toPath(), new byte[]{1});
        Files.write(new File(root, "y.bin").toPath(), new byte[]{2});
        assertTrue(AppUtils.deleteRecursively(root));
        assertFalse(root.exists());
        assertFalse(AppUtils.deleteRecursively(root));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void getColumnCountOnPhone() {
        assertEquals(1, AppUtils.getColumnCount(Robolectric.setupActivity(FragmentActivity.class)));
    }
}
