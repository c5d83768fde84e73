/* Stand-in for the host platform's convert event: the filter of the source bills to draw from; a plugin may add its own. */
package kd.bos.entity.botp.plugin.args;

import kd.bos.orm.query.QFilter;

public class AfterBuildDrawFilterEventArgs {

    private QFilter plugFilter;

    public QFilter getPlugFilter() {
        return plugFilter;
    }

    public void setPlugFilter(QFilter plugFilter) {
        this.plugFilter = plugFilter;
    }
}
