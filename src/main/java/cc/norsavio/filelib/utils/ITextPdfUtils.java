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
            com.itextpdf.text.pdf.PdfReader reader;
            reader = new com.itextpdf.text.pdf.PdfReader(filePath);
            int rangNum = reader.c0();
            StringBuilder strBuilder = new StringBuilder();
            for (int index = 1; index <= rangNum; index++) {
                strBuilder.append(com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(reader, index));
            }

            reader.l();
            return strBuilder.toString();
        } catch (IOException e) {
            return "";
        }
    }
}
