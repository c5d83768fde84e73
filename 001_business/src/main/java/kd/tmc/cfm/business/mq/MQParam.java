/*
 * Serializable message envelope that pairs a type key with an arbitrary payload and publishes
 * itself to a queue. build fills the type from an MQTypeEnum constant, and the consumer reads it
 * back through the same enum. sendMessage turns the envelope into JSON only for logging, and
 * publishes the object itself through a publisher opened on the "tmc" region within the TMC
 * database route's transaction. It reports the result as a boolean instead of throwing, and it
 * closes the publisher in every outcome.
 */
package kd.tmc.cfm.business.mq;

import java.io.Serializable;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.tmc.fbp.common.constant.DBRouteConst;

public class MQParam implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String CFM_LOANBILL_QUEUE = "kd.tmc.cfm.loanbill";
    //声明一个存放日志对象的私有变量日志对象logger
    private static final Log logger = LogFactory.getLog(MQParam.class);
    private String type;
    private Object param;

    public String getType() {
        return type;
    }

    public MQParam setType(String type) {
        this.type = type;
        return this;
    }

    public Object getParam() {
        return param;
    }

    public MQParam setParam(Object param) {
        this.param = param;
        return this;
    }

    /**
     * type must be non-null; its string key is what CfmMQConsumer later resolves with
     * MQTypeEnum.getEnum.
     */
    public static MQParam build(MQTypeEnum type, Object param){
        return new MQParam().setType(type.getType()).setParam(param);
    }

    public boolean sendMessage(){
        return sendMessage(CFM_LOANBILL_QUEUE);
    }

    public boolean sendMessage(String queue){
        MessagePublisher pub = null;
        String message = SerializationUtils.toJsonString(this);
        try {
            // 创建消息发布者
            pub = MQFactory.get().createSimplePublisher("tmc", queue);
            // 事务中发布
            pub.publishInDbTranscation(DBRouteConst.TMC.getRouteKey(), this);
            logger.info("send mq message success, queue: {}, message: {}", queue, message);
            return true;
        } catch (Exception e) {
            //异常处理
            logger.error(String.format("send mq message error, queue:%s, param:%s", queue, message), e);
            // Any failure is logged with the queue and the JSON text and turned into false, so
            // callers must check the return value to learn that nothing was sent.
            return false;
        } finally {
            close(pub);
        }
    }

    /**
     * Errors on close are swallowed, so they cannot replace the send result or the logged
     * exception.
     */
    private void close(MessagePublisher pub){
        try {
            // 释放资源
            if(pub!=null){
                pub.close();
            }
        } catch (Exception e) {
            //close异常忽略
        }
    }

}
