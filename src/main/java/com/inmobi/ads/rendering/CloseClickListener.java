/*
 * Handles a close click for an InMobiAdActivity by calling a static accessor on it, then b() on
 * its k field.
 */
package com.inmobi.ads.rendering;

import android.view.View;

import com.inmobi.media.gr;

final class CloseClickListener implements View.OnClickListener {
    final InMobiAdActivity activity;

    CloseClickListener(InMobiAdActivity inMobiAdActivity) {
        this.activity = inMobiAdActivity;
    }

    @Override
    public final void onClick(View view) {
        InMobiAdActivity.access$3000(this.activity);
        // Any exception from b() is caught and passed as a message to gr.a, so onClick never
        // throws.
        try {
            this.activity.k.b();
        } catch (Exception e) {
            gr.a((byte) 2, "InMobi", "SDK encountered unexpected error in processing close request");
        }
    }
}
