package zallavik.drawinganimebest;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import zallavik.drawinganimebest.adapter.FullScreenAdapter;
import zallavik.drawinganimebest.util.Constant;

/**
 * Shows the saved drawings full screen, one per page, opened at the "imagePath" extra; share sends
 * the drawing shown. "IsDrawing" true means a colouring screen opened it after saving, and back
 * then returns to MainActivity; otherwise back just closes this screen.
 */
public class ShareImage extends AppCompatActivity {

    ViewPager viewPager;
    List<String> drawingList;
    boolean isDrawing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);

        String imagePath = getIntent().getStringExtra("imagePath");
        isDrawing = getIntent().getBooleanExtra("IsDrawing", false);

        drawingList = Activity_my_creation.getDrawingList();
        int position = drawingList.indexOf(imagePath);
        // A path outside ColorDrawing is still shown, as the first page.
        if (position < 0 && imagePath != null) {
            drawingList.add(0, imagePath);
            position = 0;
        }

        viewPager = findViewById(R.id.share_view_pager);
        viewPager.setAdapter(new FullScreenAdapter(this, drawingList));
        viewPager.setCurrentItem(Math.max(position, 0), false);

        ImageView btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> onBackPressed());

        ImageView btn_share = findViewById(R.id.btn_share);
        btn_share.setOnClickListener(view -> {
            if (!drawingList.isEmpty()) {
                Constant.shareImage(drawingList.get(viewPager.getCurrentItem()), ShareImage.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isDrawing) {
            // Back from a fresh save goes to the start screen, closing the screens above it.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
