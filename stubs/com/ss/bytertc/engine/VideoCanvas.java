// Stand-in for the Volcengine RTC SDK's VideoCanvas: the view that a stream is rendered into.
package com.ss.bytertc.engine;

import android.view.View;

public class VideoCanvas {
    public View renderView;
    public int renderMode;
}
