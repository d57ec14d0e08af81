/*
 * Button handler that passes the map activity and the string register to MainActivity.startVideo.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class RegisterClickListener2 implements View.OnClickListener {
    final GenericMapActivity mapActivity;

    RegisterClickListener2(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.startVideo(this.mapActivity, "register");
    }
}
