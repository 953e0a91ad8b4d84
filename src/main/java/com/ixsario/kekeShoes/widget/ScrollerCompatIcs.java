package com.ixsario.kekeShoes.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.Scroller;

/**
 * Contains methods since ICS for {@link android.widget.Scroller}.
 */
class ScrollerCompatIcs {

    /**
     * Returns the current velocity.
     *
     * @param scroller The scroller whose velocity will be returned
     * @return The original velocity less the deceleration. Result may be
     * negative.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }

}
