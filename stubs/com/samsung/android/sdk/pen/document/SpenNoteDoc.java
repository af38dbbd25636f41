package com.samsung.android.sdk.pen.document;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pen SDK's note document: a set of pages of one size, kept in memory (no file
 * behind it). Closing it makes its pages invalid.
 */
public class SpenNoteDoc {

    private final int width;
    private final int height;
    private final List<SpenPageDoc> pages = new ArrayList<SpenPageDoc>();

    /** IOException is kept from the SDK's contract: a document with a file behind it can fail. */
    public SpenNoteDoc(Context context, int width, int height) throws IOException {
        this.width = width;
        this.height = height;
    }

    public SpenPageDoc appendPage() {
        SpenPageDoc page = new SpenPageDoc(width, height);
        pages.add(page);
        return page;
    }

    public void close() {
        for (SpenPageDoc page : pages) {
            page.close();
        }
        pages.clear();
    }
}
