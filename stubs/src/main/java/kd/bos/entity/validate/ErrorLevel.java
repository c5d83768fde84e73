/* Stand-in for the host platform's validation message level. Error stops the bill; Warning does not. */
package kd.bos.entity.validate;

public enum ErrorLevel {
    Warning, Error
}
