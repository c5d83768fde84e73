/* Stand-in for the host platform's operation message (error or validation message of one bill). */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public interface IOperateInfo {

    String getMessage();

    Object getPkValue();

    ErrorLevel getLevel();
}
