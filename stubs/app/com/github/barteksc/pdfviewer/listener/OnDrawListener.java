/*
 * Stand-in for the PDF viewer library's listener (not served by any registry here); see stubs/app/com/github/barteksc/pdfviewer/PDFView.java.
 */
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
