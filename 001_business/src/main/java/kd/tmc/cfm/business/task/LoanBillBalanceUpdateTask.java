/*
 * Scheduled task on the platform's AbstractTask whose execute entry point receives the request
 * context and a parameter map from the scheduler, reads neither of them and returns at once
 * without querying or logging.
 */
package kd.tmc.cfm.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

/**
 * 贷款余额更新定时任务
 */
public class LoanBillBalanceUpdateTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(LoanBillBalanceUpdateTask.class);



    /**
     * 入口
     * @param requestContext
     * @param map
     * @throws KDException
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

    }

}
