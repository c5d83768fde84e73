/* Stand-in for the host platform's row layout factory. */
package kd.bos.algo;

public final class RowMetaFactory {

    private RowMetaFactory() {
    }

    public static RowMeta createRowMeta(String[] names, DataType[] types) {
        return new RowMeta(names, types);
    }
}
