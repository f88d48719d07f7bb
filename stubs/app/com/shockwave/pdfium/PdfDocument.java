/*
 * Stand-in for the PDF renderer's document types (not served by any registry here): the bookmark and
 * metadata records that PDFView (stubs/app/com/github/barteksc/pdfviewer) fills from PDFBox.
 */
package com.shockwave.pdfium;

import java.util.ArrayList;
import java.util.List;

public class PdfDocument {

    public static class Meta {
        public String title;
        public String author;

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }
    }

    public static class Bookmark {
        final List<Bookmark> children = new ArrayList<>();
        public String title;
        public long pageIdx;

        public List<Bookmark> getChildren() {
            return children;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }
}
