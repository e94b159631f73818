/*
 * Registers one provider in ARouter's provider index: loadInto maps the DegradeService interface's
 * full class name to a RouteMeta for DegradeServiceImpl.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.dorritro.btmobile.lib.config.router.DegradeServiceImpl;

import java.util.Map;

/**
 * The app's ARouter provider index, in the form ARouter loads from its route map at init: the
 * lost-route handler. Its route, /lib/degrade, is added with the app's route groups.
 */
public class ARouter$$Providers$$app implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        // The key is the interface's name, not a path, so looking up DegradeService by class finds
        // DegradeServiceImpl.
        providers.put("com.alibaba.android.arouter.facade.service.DegradeService",
                RouteMeta.build(RouteType.PROVIDER, DegradeServiceImpl.class, "/lib/degrade", "lib", null, -1, Integer.MIN_VALUE));
    }
}
