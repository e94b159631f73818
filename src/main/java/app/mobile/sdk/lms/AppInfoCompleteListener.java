/*
 * Task completion listener that serializes the app-info bean held on the service's lms object into
 * the common bean's data field, logs the common bean, and passes it to an optional callback. It
 * never checks whether the task succeeded or reads its result. The beans it changes belong to the
 * service, so other code that reads them sees these changes.
 */
package app.mobile.sdk.lms;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dorritro.lms.sdk.LmsService;
import com.dorritro.lms.sdk.listener.ICommonCallback;
import com.dorritro.lms.sdk.utils.TLog;

import java.util.ArrayList;

public final class AppInfoCompleteListener implements OnCompleteListener {

    public final LmsService lmsService;
    public final ICommonCallback callback;

    public AppInfoCompleteListener(LmsService lmsService, ICommonCallback callback) {
        this.lmsService = lmsService;
        this.callback = callback;
    }

    @Override
    public void onComplete(Task task) {
        // Serialize an empty list rather than null
        if (lmsService.lms.mAppInfoBean.softConfigOtherTypeVOList == null) {
            lmsService.lms.mAppInfoBean.softConfigOtherTypeVOList = new ArrayList<>();
        }
        // WriteMapNullValue writes null fields as explicit JSON nulls instead of leaving them out.
        lmsService.lms.mCommonBean.data = JSON.toJSONString(lmsService.lms.mAppInfoBean, SerializerFeature.WriteMapNullValue);
        TLog.i("bcf", "app升级：" + JSON.toJSONString(lmsService.lms.mCommonBean, SerializerFeature.WriteMapNullValue));
        // A null callback is allowed, and then the bean is only updated and logged.
        if (callback != null) {
            callback.callback(lmsService.lms.mCommonBean);
        }
    }
}
