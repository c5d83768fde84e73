/* Stand-in for the host platform's report filter panel: search() runs the report's query again. */
package kd.bos.report.filter;

import kd.bos.form.control.Control;

public class ReportFilter extends Control {

    private Runnable searcher;

    /** The host's query run (checks, query, list refresh). */
    public void setSearcher(Runnable searcher) {
        this.searcher = searcher;
    }

    public void search() {
        if (searcher != null) {
            searcher.run();
        }
    }
}
