/*
 * Compound view that inflates its own layout, holding a text line and a button, straight into this
 * LinearLayout and opens UpdateVIPActivity when the button is tapped. All three constructors run
 * init, so the children and the click handler exist whether the view is built from XML or from
 * code.
 */
package com.cynetra.chetubang.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.UpdateVIPActivity;

/**
 * @Description : 内嵌一个按钮用于跳转到升级界面的视图
 */
public class GoUpdateView extends LinearLayout {

    /**
     * The three-argument LinearLayout constructor exists only from API 11, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public GoUpdateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GoUpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GoUpdateView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.linearlayout_go_update_view, this);

        TextView textView = (TextView) findViewById(R.id.textView);
        // If the layout gives this TextView marquee ellipsizing, the selected state lets it scroll
        // without having focus.
        textView.setSelected(true);

        Button goUpdate = (Button) findViewById(R.id.goUpdate);
        goUpdate.setOnClickListener(new OnClickListenerImpl());
    }

    private class OnClickListenerImpl implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Starts the activity from whatever context this view was created with.
            GoUpdateView.this.getContext().startActivity(
                    new Intent(GoUpdateView.this.getContext(),
                            UpdateVIPActivity.class));
        }

    }

}
