/*
 * Stand-in for the device's PDF engine: android.graphics.pdf.PdfDocument's native side does nothing
 * under Robolectric, so this shadow (registered for every run in robolectric.properties) takes its
 * place. Each page hands the caller a real Canvas over a bitmap of the page's size that also keeps the
 * text drawn on it; writeTo writes a PDF file whose pages hold that text where it was drawn.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final List<TextCanvas> pages = new ArrayList<>();

    /** A document handle, so that close() ends the document. */
    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        TextCanvas canvas = new TextCanvas(pageInfo.getPageWidth(), pageInfo.getPageHeight());
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add((TextCanvas) page.getCanvas());
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        int count = 2 + 2 * pages.size();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + 2 * i).append(" 0 R ");
        }
        write(pdf, "%PDF-1.4\n");
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        for (int i = 0; i < pages.size(); i++) {
            TextCanvas page = pages.get(i);
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page.width + " " + page.height
                    + "] /Resources << /Font << /F1 << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> >> >>"
                    + " /Contents " + (4 + 2 * i) + " 0 R >>");
            String content = String.join("\n", page.text);
            object(pdf, offsets, "<< /Length " + content.getBytes(StandardCharsets.UTF_8).length + " >>\nstream\n"
                    + content + "\nendstream");
        }
        int xref = pdf.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (count + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        write(pdf, table + "trailer\n<< /Size " + (count + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) throws IOException {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
        pdf.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A canvas over a bitmap of the page that keeps each text it draws as a PDF text operation. */
    static class TextCanvas extends Canvas {
        final int width;
        final int height;
        final List<String> text = new ArrayList<>();

        TextCanvas(int width, int height) {
            super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
            this.width = width;
            this.height = height;
        }

        @Override
        public void drawText(String string, float x, float y, Paint paint) {
            super.drawText(string, x, y, paint);
            String escaped = string.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            text.add("BT /F1 " + paint.getTextSize() + " Tf " + x + " " + (height - y) + " Td (" + escaped + ") Tj ET");
        }
    }
}
