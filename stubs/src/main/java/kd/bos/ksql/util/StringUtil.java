/* Stand-in for the host platform's string helper. */
package kd.bos.ksql.util;

import java.util.Objects;

public class StringUtil {

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
