/*
 * Stand-in for the modified VuDroid library (org.vudroid) the app was built with, which is not
 * served. It keeps the members the app calls and renders PDF pages with
 * android.graphics.pdf.PdfRenderer instead of the native MuPDF codec.
 */
package org.vudroid.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import org.vudroid.core.models.CurrentPageModel;

/**
 * Shows the pages one under the other at the view's width and scrolls them vertically. Only
 * the pages on screen are kept rendered.
 */
public class DocumentView extends View {
    private static final int PAGE_GAP = 8;

    private final CurrentPageModel currentPageModel;
    private final SparseArray<Bitmap> pages = new SparseArray<Bitmap>();
    private final SparseIntArray heights = new SparseIntArray();
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private DecodeService decodeService;
    private ConvertErrorListener errorListener;
    private boolean errorReported;
    private int contentHeight;

    public DocumentView(Context context, CurrentPageModel currentPageModel) {
        super(context);
        this.currentPageModel = currentPageModel;
        setBackgroundColor(Color.GRAY);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollTo(0, clamp(getScrollY() + (int) distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(0, getScrollY(), 0, (int) -velocityY, 0, 0, 0, maxScroll());
                postInvalidate();
                return true;
            }
        });
    }

    public void setDecodeService(DecodeService decodeService) {
        this.decodeService = decodeService;
        reportError();
        invalidate();
    }

    public void setConvertErrorListener(ConvertErrorListener errorListener) {
        this.errorListener = errorListener;
        reportError();
    }

    /**
     * A document without pages could not be opened: the listener hears of it once, posted.
     */
    private void reportError() {
        if (!errorReported && errorListener != null && decodeService != null && decodeService.getPageCount() == 0) {
            errorReported = true;
            final ConvertErrorListener listener = errorListener;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onConvertError("cannot open document");
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Page heights follow the width.
        heights.clear();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, clamp(scroller.getCurrY()));
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int count = decodeService != null ? decodeService.getPageCount() : 0;
        if (width == 0 || count == 0) {
            return;
        }
        int top = 0;
        int firstVisible = -1;
        for (int i = 0; i < count; i++) {
            Bitmap page = pages.get(i);
            // Until a page is rendered its height is taken as that of an A4 page.
            int height = heights.get(i, (int) (width * 1.414f));
            if (top + height > getScrollY() && top < getScrollY() + getHeight()) {
                if (page == null || page.getWidth() != width) {
                    // Pages are rendered here on the UI thread during drawing, and always at the
                    // view's width. VuDroid's own view instead has its decode service decode page
                    // tiles in the background, and it supports zooming.
                    page = decodeService.renderPage(i, width);
                    pages.put(i, page);
                    height = page.getHeight();
                    heights.put(i, height);
                }
                canvas.drawBitmap(page, 0, top, null);
                if (firstVisible < 0) {
                    firstVisible = i;
                }
            } else if (page != null) {
                pages.remove(i);
                page.recycle();
            }
            top += height + PAGE_GAP;
        }
        contentHeight = top - PAGE_GAP;
        if (firstVisible >= 0) {
            currentPageModel.setCurrentPageIndex(firstVisible);
        }
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - getHeight());
    }

    private int clamp(int scrollY) {
        return Math.max(0, Math.min(scrollY, maxScroll()));
    }
}
