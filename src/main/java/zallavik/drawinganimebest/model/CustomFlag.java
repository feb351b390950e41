/*
 * Shows the colour picker's current choice: the library calls onRefresh on each new selection, and
 * the flag fills its swatch with the colour and its label with "#" plus the hex code.
 */
package zallavik.drawinganimebest.model;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.flag.FlagView;

import zallavik.drawinganimebest.R;

/**
 * Flag over the colour picker's selector showing the chosen colour and its hex code.
 */
public class CustomFlag extends FlagView {
    private final View colorView;
    private final TextView textView;

    public CustomFlag(Context context, int layout) {
        super(context, layout);
        // The layout passed in must contain both ids, or these fields stay null and onRefresh
        // throws.
        colorView = findViewById(R.id.flag_color_view);
        textView = findViewById(R.id.flag_color_code);
    }

    @Override
    public void onRefresh(ColorEnvelope colorEnvelope) {
        colorView.setBackgroundColor(colorEnvelope.getColor());
        textView.setText("#" + colorEnvelope.getHexCode());
    }
}
