/*
 * Shows a PDF named by the launching intent's "path" extra in a vertically scrolling PDFView,
 * keeps the window title as "name page / count", and logs the document's bookmark outline once
 * loading finishes. onCreate must set the pdfView and file fields before calling openPdf, which
 * reads both to build and start the viewer.
 */
package zendalix.live;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.List;

public class PDFVievwerActivity extends Activity implements OnPageChangeListener, OnLoadCompleteListener {

    String TAG = "FS";
    File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdfvievwer);

        // A missing "path" extra gives null here, and new File(null) throws NullPointerException.
        final String path = getIntent().getStringExtra("path");
        pdfView = (PDFView) findViewById(R.id.pdfView);

        file = new File(path);
        pdfFileName = file.getName();
        openPdf();



    }

    void openPdf(){

        // Opens the view on the first page, with double-tap, antialiasing, no password and no
        // scroll handle; load() starts the rendering that later fires the listeners below.
        pdfView.fromFile(file)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .onDraw(new OnDrawListener() {
                    @Override
                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

                    }
                })
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        pdfView.getDocumentMeta();

                        printBookmarksTree(pdfView.getTableOfContents(), "-");

                    }
                })
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        pageNumber = page;
                        // page is a zero-based index, so the third page of ten is titled
                        // "report.pdf 3 / 10".
                        setTitle(String.format("%s %s / %s", pdfFileName, page + 1, pageCount));
                    }
                })
                .onPageScroll(new OnPageScrollListener() {
                    @Override
                    public void onPageScrolled(int page, float positionOffset) {

                    }
                })
                .onRender(new OnRenderListener() {
                    @Override
                    public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                        // Runs once after the first render so the page starts filling the view's
                        // width.
                        pdfView.fitToWidth();
                    }
                })
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true)
                .load();
        // Set on the view directly after load(), so these apply to the view rather than through
        // the builder.
        pdfView.useBestQuality(true);
        pdfView.setMaxZoom(3);
    }

    PDFView pdfView;
    String pdfFileName;
    /**
     * Zero-based index of the page shown last, updated on every page change.
     */
    Integer pageNumber = 0;

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        setTitle(String.format("%s %s / %s", pdfFileName, page + 1, pageCount));
    }

    @Override
    public void loadComplete(int nbPages) {
        pdfView.getDocumentMeta();

        printBookmarksTree(pdfView.getTableOfContents(), "-");

    }

    /**
     * Walks the outline depth first, adding one dash per level, so a top entry logs "- Intro, p 0"
     * and its child "-- Scope, p 1"; an empty list logs nothing. Entries are logged at error level
     * under TAG.
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {

            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }
}
