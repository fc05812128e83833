package ff.video.pe.photo.lagana.app.videopephoto.splashexit;

import android.os.Bundle;

import ff.video.pe.photo.lagana.app.videopephoto.R;

/**
 * Shows the privacy policy that ships as a string resource.
 */
public class PolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
    }
}
