// Stand-in for the InMobi SDK (inmobi-ads) InMobiAdActivity: a plain full-screen ad, built in
// code, whose close button (id android.R.id.closeButton) carries a CloseClickListener.
package com.inmobi.ads.rendering;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class InMobiAdActivity extends Activity {

    static final String g = "InMobiAdActivity";

    FullScreenAd k = new FullScreenAd();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        TextView ad = new TextView(this);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        root.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        Button close = new Button(this);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(new CloseClickListener(this));
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
    }

    /** The activity's own close handling. */
    static void access$3000(InMobiAdActivity activity) {
        activity.finish();
    }
}
