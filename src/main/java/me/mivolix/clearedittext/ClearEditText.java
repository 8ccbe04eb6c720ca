/*
 * Keeps the right compound drawable in step with focus and text, and clears the text when a touch
 * ends over that drawable. Text changes and focus changes both recompute the drawable, and
 * onTouchEvent checks that slot before clearing.
 */
package me.mivolix.clearedittext;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText that shows a clear mark on the right while it has focus and text; tapping the mark
 * empties it.
 */
public class ClearEditText extends EditText {

    private final Drawable mClearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // A square one line high; setCompoundDrawables uses the bounds already set on the
        // drawable.
        mClearDrawable.setBounds(0, 0, getLineHeight(), getLineHeight());
        updateClearDrawable();
    }

    /**
     * 有焦点且有内容时显示清除图标（构造期间 mClearDrawable 尚为 null，即不显示）
     */
    private void updateClearDrawable() {
        // Passes the left, top and bottom drawables back unchanged, so only the right slot
        // changes.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1],
                isFocused() && length() > 0 ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearDrawable();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearDrawable();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A hit counts when the lift falls within the right padding area, which includes the
        // drawable; the event is still passed to EditText afterwards.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            // Emptying the text triggers onTextChanged, which hides the icon again.
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
