/*
 * Inflates its layout into itself, keeps the title TextView for setTitle, and finishes the hosting
 * Activity when the back view is clicked.
 */
package com.zy.elecyc.common.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.elecyc.R;

/**
 * A screen's title bar: a back button that closes the screen and a title.
 */
public class TitleBar extends LinearLayout {
    private final TextView titleView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this view as parent with attach set to true makes the inflated views its
        // children, so the two ids below are looked up among them.
        LayoutInflater.from(context).inflate(R.layout.common_title_bar, this, true);
        titleView = findViewById(R.id.common_title_bar_title);
        findViewById(R.id.common_title_bar_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the context is not itself an Activity, such as a wrapper around one, the
                // click does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
