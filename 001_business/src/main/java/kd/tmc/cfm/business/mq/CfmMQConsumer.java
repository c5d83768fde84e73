/*
 * Consumes loan-bill queue messages. Each payload is cast to MQParam, and its type string is
 * resolved through MQTypeEnum. A repay write-back message hands its LoanWriteParam to
 * LoanWriteBackHelper.writeBack. Every message, whether its type is known or not, is acknowledged
 * once handling returns normally.
 */
package kd.tmc.cfm.business.mq;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.tmc.cfm.common.bean.LoanWriteParam;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;

public class CfmMQConsumer implements MessageConsumer {

    //声明一个存放日志对象的私有变量日志对象logger
    private static final Log logger = LogFactory.getLog(CfmMQConsumer.class);
    /**
     * 消息队列消费者回调方法
     */
    @Override
    public void onMessage(Object param, String messageId, boolean resend, MessageAcker acker) {
        logger.info("mq message: {}", SerializationUtils.toJsonString(param));
        // The payload must be an MQParam; any other object makes this cast throw before the
        // message is acknowledged.
        MQParam myParam = (MQParam)param;
        MQTypeEnum queueTypeEnum = MQTypeEnum.getEnum(myParam.getType());
        // A missing or unknown type matches no constant, so the message is acknowledged without
        // any handling.
        if (queueTypeEnum == null){
            //消费成功
            acker.ack(messageId);
            return;
        }
        switch (queueTypeEnum){
            case REPAY_WRITE_BACK:
                LoanWriteParam loanWriteParam = (LoanWriteParam)myParam.getParam();
                //业务级回调逻辑
                LoanWriteBackHelper.writeBack(loanWriteParam);
                break;
        }
        //消费成功
        acker.ack(messageId);
    }
}
