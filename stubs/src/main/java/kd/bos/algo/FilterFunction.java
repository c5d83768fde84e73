/* Stand-in for the host platform's row filter callback of a DataSet. */
package kd.bos.algo;

public interface FilterFunction {
    boolean test(Row row);
}
