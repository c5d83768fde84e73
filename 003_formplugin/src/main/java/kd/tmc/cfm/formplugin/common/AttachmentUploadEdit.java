/*
 * Checks the "businessconfirm" operation before it runs and passes cached attachment data along
 * with it. It reads two page-cache entries keyed by the view's page id. A pending-upload marker
 * cancels the operation. A temporary attachment JSON is wrapped with the form's app id, primary
 * key and entity name into the operation variable "AttachmentPanel", and is then removed.
 */
package kd.tmc.cfm.formplugin.common;

import java.util.HashMap;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.tmc.fbp.common.util.EmptyUtil;

public class AttachmentUploadEdit extends AbstractBasePlugIn {


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        if (StringUtils.equals(operateKey, "businessconfirm")) {
            IPageCache pageCache = getPageCache();
            // Keys carry the page id, so each open page keeps its own upload marker and attachment
            // cache.
            String uploadingAttJson = pageCache.get("UploadingAtt" + getView().getPageId());
            if (EmptyUtil.isNoEmpty(uploadingAttJson)) {
                getView().showTipNotification(ResManager.loadKDString("附件上传中，请稍后再试。", "AttachmentUploadEdit_0", "tmc-cfm-formplugin",new Object[0]));
                // Cancelling while an upload is pending leaves the temporary attachment cache in
                // place for the retry.
                args.setCancel(true);
                return;
            }

            Map<String, Object> attachmentPanel = new HashMap<>(4);
            String appId = getView().getFormShowParameter().getFormConfig().getAppId();
            Object pkId = getView().getModel().getDataEntity().getPkValue();
            String formId = getView().getModel().getDataEntityType().getName();

            String cacheJsonString = pageCache.get("TampAttCache" + getView().getPageId());
            // With nothing cached, the operation goes ahead without an AttachmentPanel variable.
            if (EmptyUtil.isEmpty(cacheJsonString)) {
                return;
            }

            Map<String, Object> attachmentInfo = SerializationUtils.fromJsonString(cacheJsonString, Map.class);

            attachmentPanel.put("AppId", appId);
            attachmentPanel.put("PkId", pkId);
            attachmentPanel.put("FormId", formId);
            attachmentPanel.put("AttachmentInfo", attachmentInfo);

            formOperate.getOption().setVariableValue("AttachmentPanel", SerializationUtils.toJsonString(attachmentPanel));

            // The cache is cleared only after the variable is set, so the next confirm carries
            // only attachments cached after this one.
            pageCache.remove("TampAttCache" + getView().getPageId());
        }
    }
}
