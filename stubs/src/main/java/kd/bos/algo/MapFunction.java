/* Stand-in for the host platform's row mapping callback of a DataSet. */
package kd.bos.algo;

public interface MapFunction {
    Object[] map(Row row);

    RowMeta getResultRowMeta();
}
