/*
 * The image button that recorderlist inflates as the player's previous and next controls.
 */
package com.galdador.android.soundrecorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class RepeatingImageButton extends ImageButton {

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
