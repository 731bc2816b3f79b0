/*
 * Makes links in a TextView respond only to taps that land on a line's text. On finger-up it finds
 * the line under the touch and swallows the event when the tap lies beside that line's text, so
 * tapping the empty space after a link that ends a short line does not trigger it.
 */
package com.obrito.plugin;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LineBoundLinkMovementMethod extends LinkMovementMethod {
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final int x = (int) event.getX();
            // Converts the tap to layout coordinates by removing the top padding and adding the
            // scroll offset.
            final int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            final Layout layout = widget.getLayout();
            final int line = layout.getLineForVertical(y);
            final float left = layout.getLineLeft(line);
            final float right = layout.getLineRight(line);
            if (x > right || (x >= 0 && x < left)) {
                // Returning true marks the event handled without passing it on to link handling.
                return true;
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    public static LineBoundLinkMovementMethod getInstance() {
        // Returns a new instance on every call.
        return new LineBoundLinkMovementMethod();
    }
}
