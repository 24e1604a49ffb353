/*
 * Extracts a PDF's plain text with the com.lowagie reader, appending each page's text in page
 * order with no separator. Returns "" when opening or reading throws IOException.
 */
package cc.norsavio.filelib.utils;

import java.io.IOException;

public class ITextPdfUtils {
    /**
     * Extract text from specified pdf file
     * @param filePath pdf file path
     * @return file text
     */
    public static String extractPdfText(String filePath) {
        try {
            com.lowagie.text.pdf.PdfReader reader;
            reader = new com.lowagie.text.pdf.PdfReader(filePath);
            try {
                int rangNum = reader.getNumberOfPages();
                StringBuilder strBuilder = new StringBuilder();
                // Reader pages are 1-based, so a 3-page file reads pages 1, 2 and 3.
                for (int index = 1; index <= rangNum; index++) {
                    strBuilder.append(new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(index));
                }

                return strBuilder.toString();
            } finally {
                // Closing in finally releases the reader even when a page fails to extract.
                reader.close();
            }
        } catch (IOException e) {
            return "";
        }
    }
}
