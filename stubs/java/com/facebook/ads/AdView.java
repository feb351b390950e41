// Stand-in for Facebook Audience Network (audience-network-sdk) AdView: a plain banner showing the
// word "Ad" until destroy().
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
    }

    public void loadAd() {
    }

    public void destroy() {
        setText("");
    }
}
