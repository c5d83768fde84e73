/* Stand-in for the host platform's spreadsheet reader: reads the first sheet of an .xlsx (Apache POI)
   and hands every row to the handler, cells as their shown text. */
package kd.bos.impt;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelReader {

    public void read(InputStream in, SheetHandler handler) {
        DataFormatter formatter = new DataFormatter();
        try (Workbook book = WorkbookFactory.create(in)) {
            Sheet sheet = book.getSheetAt(0);
            for (int r = 0; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                SheetHandler.ParsedRow parsed = new SheetHandler.ParsedRow(r);
                if (row != null) {
                    for (Cell cell : row) {
                        String text = formatter.formatCellValue(cell).trim();
                        if (!text.isEmpty()) {
                            parsed.getData().put(cell.getColumnIndex(), text);
                        }
                    }
                }
                handler.handleRow(parsed);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read spreadsheet", e);
        }
    }
}
