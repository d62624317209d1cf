/*
 * Lists the storage permissions the activity still lacks, as an array ready for a permission
 * request.
 */
package com.norvivex.skincare.e;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionUtils {
    private static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static String[] getMissingPermissions(Activity activity) {
        List<String> required = new ArrayList<>();
        for (String s: storagePermissions) {
            // Below API 23 permissions are granted at install, so nothing is added and an empty
            // array is returned.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (activity.checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                    required.add(s);
                }
            }
        }
        return required.toArray(new String[required.size()]);
    }
}
