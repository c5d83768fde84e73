/* Stand-in for the host platform's report form view: a form view whose list shows report rows. */
package kd.bos.report;

import kd.bos.form.IFormView;

public interface IReportView extends IFormView {
}
