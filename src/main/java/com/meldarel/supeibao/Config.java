/*
 * Holds app-wide constants and a first-launch flag kept in the private "peifubao_tx" preferences
 * file; every preference access goes through getSharedPreferences, which needs
 * MainApplication.getInstance() to return the running application.
 */
package com.meldarel.supeibao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class Config {

    public static final String APK_NAME = "peifubao.apk";
    public static final boolean debugMode = true;

    public static final String CACHE_DIR = Environment.getExternalStorageDirectory() + "/supeibao/";

    public static final String UPGRADE_DOWNLOAD_PATH = CACHE_DIR + "download/";

    private Config() {

    }

    /**
     * 用户是否第一次打开应用
     */
    private static final String KEY_FIRST_OPEN_APP = "firstOpen";

    public static boolean isFirstOpenApp() {
        // Defaults to true, so a fresh install with no stored key counts as a first launch.
        return getSharedPreferences().getBoolean(KEY_FIRST_OPEN_APP, true);
    }

    public static void setIsFirstOpenApp(boolean isFirstOpen) {
        // commit writes synchronously and returns only after the change is stored.
        getSharedPreferences().edit().putBoolean(KEY_FIRST_OPEN_APP, isFirstOpen).commit();
    }

    private static SharedPreferences getSharedPreferences() {
        return MainApplication.getInstance().getSharedPreferences("peifubao_tx", Context.MODE_PRIVATE);
    }

}
