package com.WellaFen.bullandro;

import android.app.Application;

/**
 * The application, kept so that code without a context of its own can reach one.
 */
public class AndromoApplication extends Application {
    /**
     * Null until onCreate has run; only onCreate assigns it.
     */
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
