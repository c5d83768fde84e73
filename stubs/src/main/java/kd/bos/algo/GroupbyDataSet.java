/* Stand-in for the host platform's grouping step of a DataSet: group keys plus sum/count/max/min,
 * computed on finish(). */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupbyDataSet {

    private final DataSet source;
    private final String[] keys;
    private final List<Expr.Item> aggs = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] keys) {
        this.source = source;
        this.keys = keys;
    }

    private GroupbyDataSet agg(String fn, String expr, String alias) {
        aggs.add(new Expr.Item(Expr.parse(fn + "(" + expr + ")"), alias));
        return this;
    }

    public GroupbyDataSet sum(String field) {
        return agg("sum", field, field);
    }

    public GroupbyDataSet sum(String expr, String alias) {
        return agg("sum", expr, alias);
    }

    public GroupbyDataSet max(String field) {
        return agg("max", field, field);
    }

    public GroupbyDataSet max(String expr, String alias) {
        return agg("max", expr, alias);
    }

    public GroupbyDataSet min(String field) {
        return agg("min", field, field);
    }

    public GroupbyDataSet min(String expr, String alias) {
        return agg("min", expr, alias);
    }

    public GroupbyDataSet count() {
        aggs.add(new Expr.Item(Expr.parse("count()"), "count"));
        return this;
    }

    public GroupbyDataSet count(String alias) {
        aggs.add(new Expr.Item(Expr.parse("count()"), alias));
        return this;
    }

    public DataSet finish() {
        List<Expr.Item> items = new ArrayList<>();
        for (String k : keys) {
            items.add(new Expr.Item(Expr.parse(k), k.trim()));
        }
        items.addAll(aggs);
        return source.aggregate(Arrays.asList(keys), items);
    }
}
