/* Stand-in for the host platform's analysis (qing) field types. */
package kd.bos.entity.qing;

public enum QingFieldType {
    String(0), Date(1), Int(2), Number(3), Boolean(4);

    private final int number;

    QingFieldType(int number) {
        this.number = number;
    }

    public int toNumber() {
        return number;
    }
}
