/*
 * Whenever the device configuration changes, re-applies the language stored in Settings to the app
 * resources through General.setLanguage.
 */
package com.jaltavio;

import android.app.Application;
import android.content.res.Configuration;

public class ApplicationOverride extends Application {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLocale();
    }

    private void setLocale() {
        General.setLanguage(this, Settings.getLanguage(this));
    }

}
