/*
 * Lets a list row layout act as Checkable by passing every check call to the child CheckedTextView
 * with id checked_add. A list in choice mode checks and unchecks rows through this interface. The
 * child is looked up once, after inflation.
 */
package com.nortalia.sms.call.blocker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.nortalia.sms.call.blocker.R;

public class CheckedTextViewRelativeLayout extends RelativeLayout implements Checkable {

    private CheckedTextView mCheckedView ;

    public CheckedTextViewRelativeLayout(Context context) {
        super(context);
    }

    public CheckedTextViewRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedTextViewRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCheckedView = findViewById(R.id.checked_add);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mCheckedView != null)
        mCheckedView.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mCheckedView != null && mCheckedView.isChecked();
    }

    @Override
    public void toggle() {
        if (mCheckedView != null) {
            mCheckedView.toggle();
        }
    }
}
