/*
 * A menu item view that inflates custom_icon_menu into itself and fills its icon and title from
 * the CustomIconMenuItemView attributes set in XML.
 */
package com.galdador.android.soundrecorder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdador.android.acersoundrecorder.R;

public class CustomIconMenuItemView extends FrameLayout{

    private LayoutInflater mFactory;
    private ImageView mImageView;
    private TextView mTextView;

    public CustomIconMenuItemView(Context context) {
        this(context, null);
    }

    public CustomIconMenuItemView(Context context, AttributeSet attrs) {
        // The shorter constructors chain to the three-argument one with defStyle 0, so inflation
        // happens in one place.
        this(context, attrs,0);
    }

    public CustomIconMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mFactory = LayoutInflater.from(context);

        mFactory.inflate(R.layout.custom_icon_menu, this);

        mImageView = findViewById(R.id.image_menu_item);
        mTextView = findViewById(R.id.title_menu_item);

        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.CustomIconMenuItemView);

        // An attribute left unset returns null, so the layout's default is kept.
        Drawable drawable = styledAttributes.getDrawable(R.styleable.CustomIconMenuItemView_icon);
        if (drawable != null) {
            mImageView.setImageDrawable(drawable);
        }

        CharSequence title = styledAttributes.getText(R.styleable.CustomIconMenuItemView_title);
        if (title != null) {
            mTextView.setText(title); 
        }
        styledAttributes.recycle();
        
   }
}
