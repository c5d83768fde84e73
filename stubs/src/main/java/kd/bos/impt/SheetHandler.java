/* Stand-in for the host platform's row handler of a spreadsheet read: one call a row (cells by column, as text). */
package kd.bos.impt;

import java.util.Map;
import java.util.TreeMap;

public abstract class SheetHandler {

    public abstract void handleRow(ParsedRow row);

    /** One row of the sheet: row number (from 0) and the non-blank cells by column (from 0). */
    public static class ParsedRow {

        private final int rowNum;
        private final Map<Integer, String> data = new TreeMap<>();

        public ParsedRow(int rowNum) {
            this.rowNum = rowNum;
        }

        public int getRowNum() {
            return rowNum;
        }

        public Map<Integer, String> getData() {
            return data;
        }

        public String get(int column) {
            return data.get(column);
        }

        public boolean isEmpty() {
            return data.isEmpty();
        }
    }
}
