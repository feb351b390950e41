package zallavik.drawinganimebest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zallavik.drawinganimebest.adapter.DrawingAdapter;
import zallavik.drawinganimebest.util.Constant;

/**
 * My drawings: the drawings that saving wrote under ColorDrawing, newest first. A tap opens
 * ShareImage at that drawing; each row can share or delete its file.
 */
public class Activity_my_creation extends AppCompatActivity {

    RecyclerView recyclerView;
    DrawingAdapter drawingAdapter;
    List<String> drawingList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        ImageView btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> finish());

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        drawingAdapter = new DrawingAdapter(this, drawingList);
        drawingAdapter.setListener(new DrawingAdapter.SetClickListener() {
            @Override
            public void OnDeleteClick(String path, int position) {
                new File(path).delete();
                drawingList.remove(position);
                // Every later row moves up one place, so all rows are rebound.
                drawingAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnItemClick(String path) {
                Intent intent = new Intent(Activity_my_creation.this, ShareImage.class);
                intent.putExtra("imagePath", path);
                intent.putExtra("IsDrawing", false);
                startActivity(intent);
            }

            @Override
            public void OnShareClick(String path, int position) {
                Constant.shareImage(path, Activity_my_creation.this);
            }
        });
        recyclerView.setAdapter(drawingAdapter);
    }

    /**
     * The list is read again on every resume, so drawings saved meanwhile show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        drawingList.clear();
        drawingList.addAll(getDrawingList());
        drawingAdapter.notifyDataSetChanged();
    }

    /**
     * Paths of the files in ColorDrawing on external storage, newest first (by time, then by
     * name, which is the save time in milliseconds). Empty when the folder is missing or
     * unreadable.
     */
    public static List<String> getDrawingList() {
        List<String> paths = new ArrayList<>();
        File[] files = new File(Environment.getExternalStorageDirectory(), "ColorDrawing").listFiles();
        if (files == null) {
            return paths;
        }
        Arrays.sort(files, (a, b) -> {
            int byTime = Long.compare(b.lastModified(), a.lastModified());
            return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
        });
        for (File file : files) {
            if (file.isFile()) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }
}
