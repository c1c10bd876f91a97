// Stand-in for com.lxj.xpermission (not served here): answers from the permissions already granted,
// a group standing for its permissions; it asks the user for none.
package com.lxj.xpermission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Map;

public final class XPermission {
    private static final Map<String, String[]> GROUPS = Map.of("android.permission-group.STORAGE", new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    private final Context mContext;
    private final String[] mPermissions;
    private SimpleCallback mSimpleCallback;

    private XPermission(Context context, String[] permissions) {
        mContext = context;
        mPermissions = permissions;
    }

    public static XPermission create(Context context, String... permissions) {
        return new XPermission(context, permissions);
    }

    public XPermission callback(SimpleCallback callback) {
        mSimpleCallback = callback;
        return this;
    }

    public void request() {
        for (String permission : mPermissions) {
            // Only the storage group is expanded here, so any other group name is checked as one
            // permission that is never granted, whereas the library expands every group it knows.
            for (String p : GROUPS.getOrDefault(permission, new String[]{permission})) {
                if (mContext.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    mSimpleCallback.onDenied();
                    return;
                }
            }
        }
        mSimpleCallback.onGranted();
    }

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }
}
