// Stand-in for the flag library's FlagImageView (stubs/): a plain ImageView; the flag
// placeholders it shows are the drawables in stubs/res.
package com.haipq.android.flagkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FlagImageView extends ImageView {
    public FlagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
