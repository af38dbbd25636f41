package com.samsung.android.infoextraction;

import android.content.Context;

/**
 * Stand-in for Samsung's information extraction service, a service of that phone's system. This
 * system has none: extract does nothing.
 */
public class SemInfoExtractionManager {

    public SemInfoExtractionManager(Context context) {
    }

    public void extract(String text) {
    }
}
