/*
 * Stand-in for the PDF viewer library's view (not served by any registry here). It hands the file to
 * PDFBox for its page count, metadata and bookmark tree, calls the app's listeners as the library
 * would (load, page change, first render, draw), and draws the current page as a plain sheet with
 * its number; it does not render page content.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.shockwave.pdfium.PdfDocument;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Configurator configurator;
    private PdfDocument.Meta meta = new PdfDocument.Meta();
    private List<PdfDocument.Bookmark> tableOfContents = new ArrayList<>();
    private int pageCount;
    private int currentPage;
    private float pageWidth;
    private float pageHeight;
    private boolean rendered;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public PdfDocument.Meta getDocumentMeta() {
        return meta;
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        return tableOfContents;
    }

    public void fitToWidth() {
        invalidate();
    }

    /**
     * Ignores the flag in this stub, unlike the library, which renders page bitmaps in a
     * higher-quality format when it is set.
     */
    public void useBestQuality(boolean bestQuality) {
    }

    /**
     * Ignored here, while the library caps zooming at this value.
     */
    public void setMaxZoom(float maxZoom) {
    }

    private void load(Configurator c) {
        configurator = c;
        // Loads synchronously on the calling thread through PDFBox, where the library decodes the
        // file in the background with Pdfium.
        try (PDDocument document = Loader.loadPDF(c.file)) {
            pageCount = document.getNumberOfPages();
            meta.title = document.getDocumentInformation().getTitle();
            meta.author = document.getDocumentInformation().getAuthor();
            tableOfContents = bookmarks(document, document.getDocumentCatalog().getDocumentOutline());
            PDPage first = document.getPage(0);
            pageWidth = first.getMediaBox().getWidth();
            pageHeight = first.getMediaBox().getHeight();
        } catch (IOException | RuntimeException e) {
            Log.e("PDFView", "Cannot load " + c.file, e);
            return;
        }
        currentPage = Math.min(c.defaultPage, pageCount - 1);
        if (c.onLoad != null) c.onLoad.loadComplete(pageCount);
        if (c.onPageChange != null) c.onPageChange.onPageChanged(currentPage, pageCount);
        invalidate();
    }

    private static List<PdfDocument.Bookmark> bookmarks(PDDocument document, PDOutlineNode node) throws IOException {
        List<PdfDocument.Bookmark> list = new ArrayList<>();
        if (node == null) return list;
        for (PDOutlineItem item : node.children()) {
            PdfDocument.Bookmark b = new PdfDocument.Bookmark();
            b.title = item.getTitle();
            PDPage page = item.findDestinationPage(document);
            b.pageIdx = page == null ? 0 : document.getPages().indexOf(page);
            b.getChildren().addAll(bookmarks(document, item));
            list.add(b);
        }
        return list;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (configurator == null || pageCount == 0) return;
        float width = getWidth() - 16;
        float height = pageHeight * width / pageWidth;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(8, 8, 8 + width, 8 + height, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(32);
        // Only a blank sheet and the page number are drawn; the library renders the page content.
        canvas.drawText(String.format("%d / %d", currentPage + 1, pageCount), 24, 48, paint);
        if (configurator.onDraw != null) configurator.onDraw.onLayerDrawn(canvas, width, height, currentPage);
        if (!rendered) {
            rendered = true;
            if (configurator.onRender != null) configurator.onRender.onInitiallyRendered(pageCount, width, height);
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnDrawListener onDraw;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;
        private OnPageScrollListener onPageScroll;
        private OnRenderListener onRender;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            this.defaultPage = page;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            this.onDraw = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoad = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChange = listener;
            return this;
        }

        /**
         * The listener is stored but never called in this stub, while the library reports
         * scrolling through it.
         */
        public Configurator onPageScroll(OnPageScrollListener listener) {
            this.onPageScroll = listener;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            this.onRender = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /**
         * The password is dropped here; the library opens the file with it.
         */
        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(Object handle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
