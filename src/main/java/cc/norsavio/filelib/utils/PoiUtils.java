package cc.norsavio.filelib.utils;

import org.zwobble.mammoth.DocumentConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * 使用Apache POI 解析文档
 *
 */
public class PoiUtils {
    /**
     * Extract text from specified doc file
     * @param filePath doc file path
     * @return file text
     */
    public static String extractDocText(String filePath) {
        String text;
        try {
            InputStream   inputStream  = new FileInputStream(filePath);
            HWPFDocument  hwpfDocument = new HWPFDocument(new POIFSFileSystem(inputStream));
            text = hwpfDocument.getText().toString();
        } catch (Exception e) {
            text = "";
        }
        return text;
    }

    /**
     * Extract text from specified docx file
     *
     * @param filePath docx file path
     * @return file text
     */
    public static String extractDocxText(String filePath) {
        String text;
        try {
            DocumentConverter converter = new DocumentConverter();
            text = (String) converter.extractRawText(new File(filePath)).getValue();
        } catch (Exception e) {
            text = "";
        }
        return text;
    }
}
