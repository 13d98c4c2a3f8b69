/*
 * Application subclass that initializes the Parse SDK when the process starts and saves the
 * current installation in the background.
 */
package es.obmerel.appunt.activities;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseInstallation;

public class ParseAplicacion extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.saveInBackground();

    }
}
