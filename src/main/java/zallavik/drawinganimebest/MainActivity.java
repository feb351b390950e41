/*
 * Hosts the fragment screens and handles Back for them. Fragments are swapped with replace and
 * never added to the back stack. Each fragment records its name in the static
 * Constants.currentFragment, and onBackPressed uses that name to pick the previous screen. The
 * button row either swaps a fragment into the container or starts a separate activity.
 */
package zallavik.drawinganimebest;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import zallavik.drawinganimebest.fragment.Fragment3;
import zallavik.drawinganimebest.fragment.Fragment4;
import zallavik.drawinganimebest.fragment.Fragment_sub_favorite;
import zallavik.drawinganimebest.utils.Constants;

/**
 * The start: the fragment screens in R.id.container (the categories first) above a row of buttons
 * that reach the other screens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a recreation the fragment manager restores the container's fragment itself, so a
        // new Fragment3 is added only on first creation.
        if (savedInstanceState == null) {
            showFragment(new Fragment3());
        }
        findViewById(R.id.main_categories).setOnClickListener(v -> showFragment(new Fragment3()));
        findViewById(R.id.main_favourites).setOnClickListener(v -> showFragment(new Fragment_sub_favorite()));
        findViewById(R.id.main_category_screen).setOnClickListener(v -> startActivity(new Intent(this, Activity_category.class)));
        findViewById(R.id.main_favourite_screen).setOnClickListener(v -> startActivity(new Intent(this, Activity_fav_sub_main.class)));
        findViewById(R.id.main_my_drawings).setOnClickListener(v -> startActivity(new Intent(this, Activity_my_creation.class)));
    }

    private void showFragment(Fragment fragment) {
        // No addToBackStack, so the default Back would not return to the previous fragment;
        // onBackPressed supplies that step.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Steps back one fragment screen, as the fragments record it in Constants.currentFragment;
     * elsewhere it closes.
     */
    @Override
    public void onBackPressed() {
        // The value last written by a fragment's onCreateView. For example, "Fragment_4" leads
        // back to a new Fragment3.
        String current = Constants.currentFragment;
        if ("Fragment_5".equals(current)) {
            showFragment(new Fragment4());
        } else if ("Fragment_4".equals(current)) {
            showFragment(new Fragment3());
        } else if ("Fragment_fav_drawing".equals(current)) {
            showFragment(new Fragment_sub_favorite());
        } else {
            // Any other value, including "Fragment_3" and "Fragment_sub_favorite", falls through
            // to the default, which closes the activity.
            super.onBackPressed();
        }
    }
}
