package ff.video.pe.photo.lagana.app.videopephoto.splashexit;

import android.os.Bundle;
import android.view.View;

import ff.video.pe.photo.lagana.app.videopephoto.R;

/**
 * Asks whether to exit. Yes closes the app; No, like back, returns to the home screen below.
 */
public class FinishActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });
        findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
