// Stand-in for the AVLoadingIndicatorView library's view (the library isn't served by the
// registry): draws and animates the Indicator whose class the layout names in indicatorName,
// while the view is shown.
package com.wang.avi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.R;

public class AVLoadingIndicatorView extends View {
    /** When the indicator was last shown, -1 while it isn't. */
    public long mStartTime = -1;
    /** Whether the delayed show mDelayedShow is posted. */
    public boolean mPostedShow;
    /** Whether a hide was asked for, which the delayed show then gives way to. */
    public boolean mDismissed;
    /** Hides the indicator. */
    public final Runnable mDelayedHide = new Runnable() {
        @Override
        public void run() {
            mPostedShow = false;
            mStartTime = -1;
            setVisibility(View.GONE);
        }
    };
    /** Shows the indicator, unless a hide was asked for since. */
    public final Runnable mDelayedShow = new Runnable() {
        @Override
        public void run() {
            mPostedShow = false;
            if (!mDismissed) {
                mStartTime = System.currentTimeMillis();
                setVisibility(View.VISIBLE);
            }
        }
    };
    private final Indicator indicator;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AVLoadingIndicatorView);
        String name = array.getString(R.styleable.AVLoadingIndicatorView_indicatorName);
        array.recycle();
        try {
            // Needs a full class name and throws when it fails, where the real view prefixes its
            // indicators package to a bare name and falls back to a default indicator.
            indicator = (Indicator) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("No indicator class " + name, ex);
        }
        indicator.setCallback(this);
    }

    public Indicator getIndicator() {
        return indicator;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fills the padded area, whereas the real view centres the indicator and keeps its aspect
        // ratio.
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        indicator.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (isShown()) indicator.start();
        else indicator.stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        indicator.stop();
        super.onDetachedFromWindow();
    }
}
