/*
 * Exposes AppInfoManager to other processes through ContentProvider.call, the only entry point
 * that does work; query, insert, update, delete and getType are inert. Each method name reads its
 * inputs from the extras Bundle, asks AppInfoManager.getInstance() and puts the answer under a
 * fixed key in the returned Bundle. An unknown method name yields an empty Bundle.
 */
package com.tormerio.device.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.eltevia.app.BaseApplication;

import java.util.ArrayList;

public class AppInfoProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; nothing needs initialising here.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        final Bundle result = new Bundle();
        if (extras != null) {
            // The application class loader is set before any getParcelable or getSerializable, so
            // types such as HSAppFilter and HSAppInfo can be unmarshalled from the Bundle.
            extras.setClassLoader(BaseApplication.getContext().getClassLoader());
        }

        // In every branch an exception is printed and swallowed, and the Bundle comes back without
        // the result key, which a reader then gets as false or null.
        if ("METHOD_IS_VALID".equals(method)) {
            try {
                if (extras != null) {
                    String packageName = extras.getString("EXTRA_KEY_PACKAGE_NAME");
                    HSAppFilter appFilter = extras.getParcelable("EXTRA_KEY_APP_FILTER");
                    boolean isValid = AppInfoManager.getInstance().isValid(packageName, appFilter);
                    result.putBoolean("EXTRA_KEY_IS_VALID", isValid);
                } else {
                    result.putBoolean("EXTRA_KEY_IS_VALID", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ("METHOD_CREATE_APP_INFO".equals(method)) {
            try {
                if (extras != null) {
                    // The Class arrives as a Serializable value and is passed to createAppInfo
                    // together with the package name.
                    Class classType = (Class) extras.getSerializable("EXTRA_KEY_CLASS_TYPE");
                    String packageName = extras.getString("EXTRA_KEY_PACKAGE_NAME");
                    HSAppInfo appInfo = AppInfoManager.getInstance().createAppInfo(classType, packageName);
                    result.putParcelable("EXTRA_KEY_APP_INFO", appInfo);

                } else {
                    // Missing extras store an explicit null, so the key is present but empty.
                    result.putParcelable("EXTRA_KEY_APP_INFO", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ("METHOD_GET_INSTALLED_APP_INFO_LIST".equals(method)) {
            try {
                if (extras != null) {
                    Class classType = (Class) extras.getSerializable("EXTRA_KEY_CLASS_TYPE");
                    HSAppFilter appFilter = extras.getParcelable("EXTRA_KEY_APP_FILTER");
                    // A filter absent from the Bundle is passed on to getInstalledAppInfoList as
                    // null.
                    ArrayList<HSAppInfo> installedAppInfoList = AppInfoManager.getInstance().getInstalledAppInfoList(classType, appFilter);
                    result.putParcelableArrayList("EXTRA_KEY_APP_INFO_LIST", installedAppInfoList);

                } else {
                    result.putParcelableArrayList("EXTRA_KEY_APP_INFO_LIST", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
