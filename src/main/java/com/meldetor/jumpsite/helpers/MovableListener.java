/*
 * Lets a child of a RelativeLayout be dragged by touch. The constructor registers a pre-draw
 * listener that keeps the parent's measured size in height and width, and onTouch uses that size
 * to clamp the child's new top-left margins. A down event arms dragging and an up event disarms
 * it. Each move in between re-adds the view to the parent with fresh layout params.
 */
package com.meldetor.jumpsite.helpers;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class MovableListener implements View.OnTouchListener
{
    /**
     * Parent's measured size, refreshed before each draw of the parent; both stay 0 until the
     * first pre-draw pass.
     */
    private int height;
    private int width;
    private RelativeLayout parent;
    /**
     * Null until the first ACTION_DOWN, so move events that come before any down are ignored.
     */
    private DraggingStatus status;

    public MovableListener(RelativeLayout parent)
    {
        try
        {
            // A subclass of RelativeLayout is accepted; only a null parent is rejected, which the
            // catch below leaves as null.
            if (!(parent instanceof RelativeLayout))
                throw new Exception("DraggagbleListener : Parent should be an instance of RelativeLayout");
            this.parent = parent;
            ViewTreeObserver observer = parent.getViewTreeObserver();
            // Returning true lets every draw proceed; the listener is never removed, so the size
            // is re-read on each frame.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                @Override
                public boolean onPreDraw()
                {
                    height = parent.getMeasuredHeight();
                    width = parent.getMeasuredWidth();
                    return true;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent me)
    {
        if (me.getAction() == MotionEvent.ACTION_DOWN)
            status = DraggingStatus.START;
        else if (me.getAction() == MotionEvent.ACTION_UP)
            status = DraggingStatus.STOP;
        else if (me.getAction() == MotionEvent.ACTION_MOVE && status == DraggingStatus.START)
        {
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());

            // Example: a 100-pixel-wide view touched at raw x 300 gets left = 300 - 40 = 260, then
            // is clamped into 0 to parent width - 100.
            int left = (int)(me.getRawX() - view.getWidth() / 2.5);

            if (left < 0)
                left = 0;
            else if (left >= width - view.getWidth())
                left = width - view.getWidth();

            // This puts the view's bottom edge at the touch point; with parent height 800 and view
            // height 100, raw y 50 gives -50, clamped to 0, and raw y 950 gives 850, clamped to
            // 700.
            int top = (int)(me.getRawY() - view.getHeight() * 1);

            if (top < 0)
                top = 0;
            else if (top >= height - view.getHeight())
                top = height - view.getHeight();

            params.setMargins(
                    left,
                    top,
                    0,
                    0);

            // Removing and re-adding applies the new params and appends the view last among the
            // parent's children, so it draws above its siblings.
            parent.removeView(view);
            parent.addView(view, params);
            view.invalidate();
        }

        // The event is never consumed, so the view's own touch handling still runs.
        return false;
    }

    private enum DraggingStatus
    {
        START, STOP
    };
}
