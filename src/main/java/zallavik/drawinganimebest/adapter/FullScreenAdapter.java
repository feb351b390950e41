/*
 * Pages through image file paths in a ViewPager, one full-screen page per path. instantiateItem
 * inflates a page, decodes the file into it, adds the page to the container and returns the page
 * view itself as the key. isViewFromObject and destroyItem both rely on that key being the view.
 */
package zallavik.drawinganimebest.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import zallavik.drawinganimebest.R;

public class FullScreenAdapter extends PagerAdapter {
    Context context;

    List<String> stringList;

    /**
     * Refers to the image view of whichever page was instantiated last, not necessarily the page
     * on screen.
     */
    ImageView img_full_screen;

    public FullScreenAdapter(Context context, List<String> stringList) {
        this.context = context;
        this.stringList = stringList;
    }

    @Override
    public int getCount() {
        return stringList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view as its key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_fullscreen_image, container, false);
        img_full_screen = view.findViewById(R.id.img_full_screen);
        // Decodes the whole file each time the pager creates this page. A null result from an
        // unreadable file leaves the page blank.
        Bitmap myBitmap = BitmapFactory.decodeFile(stringList.get(position));

        img_full_screen.setImageBitmap(myBitmap);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }
}
