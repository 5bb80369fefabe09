/*
 * Stand-in for the modified VuDroid library (org.vudroid) the app was built with, which is not
 * served. It keeps the members the app calls and renders PDF pages with
 * android.graphics.pdf.PdfRenderer instead of the native MuPDF codec.
 */
package org.vudroid.core.models;

import org.vudroid.core.events.CurrentPageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The page at the top of the DocumentView; listeners that are CurrentPageListeners hear of each
 * change.
 */
public class CurrentPageModel {
    private final List<Object> listeners = new ArrayList<Object>();
    private int currentPageIndex = -1;

    public void addEventListener(Object listener) {
        listeners.add(listener);
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        if (this.currentPageIndex != currentPageIndex) {
            this.currentPageIndex = currentPageIndex;
            for (Object listener : listeners) {
                if (listener instanceof CurrentPageListener) {
                    ((CurrentPageListener) listener).currentPageChanged(currentPageIndex);
                }
            }
        }
    }
}
