package ff.video.pe.photo.lagana.app.videopephoto.splashexit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import ff.video.pe.photo.lagana.app.videopephoto.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

/**
 * The launcher. Fills appSettings from the settings file in res/raw, where true and false become
 * booleans and every other value a string, then opens the home screen and finishes.
 */
public class LauncherActivity extends Activity {

    public static Bundle appSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle settings = new Bundle();
        try (InputStream in = getResources().openRawResource(R.raw.settings)) {
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof Boolean) {
                    settings.putBoolean(key, (Boolean) value);
                } else {
                    settings.putString(key, value.toString());
                }
            }
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
        appSettings = settings;
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}
