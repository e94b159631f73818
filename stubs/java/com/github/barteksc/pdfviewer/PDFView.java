/*
 * Stand-in for PDFView of com.github.mhiew:android-pdf-viewer (package com.github.barteksc.pdfviewer), whose
 * native PDFium renderer cannot load on the JVM: the members the app calls. It reads the document through the
 * content resolver, counts its pages (its "/Type /Page" objects) and draws the shown page as a blank white
 * sheet with its number.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        paint.setTextSize(40);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * This draws no page content, while the library renders each page with PDFium.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.GRAY);
        if (pageCount == 0) return;
        paint.setColor(Color.WHITE);
        canvas.drawRect(16, 16, getWidth() - 16, getHeight() - 16, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText((currentPage + 1) + " / " + pageCount, 48, 96, paint);
    }

    public class Configurator {
        private final Uri uri;
        private int defaultPage;

        Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /**
         * These options are ignored here, while the library applies swipe, horizontal paging and
         * double-tap zoom.
         */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        /**
         * This reads and counts pages on the calling thread, while the library loads in the
         * background. A failed read leaves zero pages and calls no error listener.
         */
        public void load() {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                Matcher m = PAGE.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
                int count = 0;
                while (m.find()) count++;
                pageCount = count;
            } catch (Exception e) {
                pageCount = 0;
            }
            currentPage = Math.min(defaultPage, Math.max(pageCount - 1, 0));
            invalidate();
        }
    }
}
