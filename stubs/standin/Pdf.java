/*
 * Stand-in for the app's web service: writes the PDFs that the app's screens GET (bills, registers,
 * pass book, stock), as a title and a table of the stand-in's own data.
 */
package standin;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class Pdf {

    private Pdf() {
    }

    public static byte[] table(String title, String[] header, List<String[]> rows) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph(title));
        document.add(new Paragraph(" "));
        PdfPTable table = new PdfPTable(header.length);
        table.setWidthPercentage(100);
        for (String cell : header) {
            table.addCell(cell);
        }
        for (String[] row : rows) {
            for (String cell : row) {
                table.addCell(cell == null ? "" : cell);
            }
        }
        document.add(table);
        document.close();
        return out.toByteArray();
    }
}
