/*
 * Starts the app: after the base setup it turns on the database layer and logging, then sets up
 * the image loader.
 */
package com.meldarel.supeibao;

import com.meldarel.supeibao.net.ImageLoadHelper;
import com.zennetix.framework.BaseApplication;

public class MainApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        enableDatabase(true);
        enableLog(true);

        ImageLoadHelper.init(this);
    }
}
