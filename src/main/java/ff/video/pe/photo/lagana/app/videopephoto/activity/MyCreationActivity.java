/*
 * Scans the app's ImageToVideo folder on external storage for .mp4 files and sorts them by
 * modification time, latest first. It builds the list rows from that sorted array's names in
 * order, so a row's position is also that file's index in the array. The click handler relies on
 * this to start VideoSaveActivity with the right file's absolute path under the "videopath" extra.
 */
package ff.video.pe.photo.lagana.app.videopephoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ff.video.pe.photo.lagana.app.videopephoto.R;
import ff.video.pe.photo.lagana.app.videopephoto.splashexit.BaseActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the videos that the editor saved into ImageToVideo, newest first. A tap opens the saved
 * screen with the video; with none, a message says so.
 */
public class MyCreationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        // The folder that VideoplayAvtivity saves into.
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name) + "/ImageToVideo/");
        File[] found = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // The suffix test is case-sensitive, so a file ending in ".MP4" is left out.
                return file.getName().endsWith(".mp4");
            }
        });
        // listFiles gives null when the folder is missing or unreadable; an empty array lets the
        // sort and the empty view work unchanged.
        final File[] videos = found == null ? new File[0] : found;
        Arrays.sort(videos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts descending: a file modified at 2000 ms comes before
                // one modified at 1000 ms.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File video : videos) {
            names.add(video.getName());
        }
        ListView list = findViewById(R.id.lv_creation);
        // The empty view is shown only while the adapter has no names.
        list.setEmptyView(findViewById(R.id.txt_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCreationActivity.this, VideoSaveActivity.class);
                // The position indexes videos directly, because names was filled in the same
                // order.
                intent.putExtra("videopath", videos[position].getAbsolutePath());
                startActivity(intent);
            }
        });
    }
}
