/*
 * Feeds ARouter route metadata from (path, class) pairs: loadInto registers each path, as a
 * provider when the class implements IProvider and as an activity otherwise.
 */
package com.dorritro.btmobile.lib.config.router

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.facade.template.IRouteGroup

/**
 * One ARouter route group, written by hand: no annotation processor writes route classes here, and
 * ARouter's dex scan finds none on the JVM. The app adds each group once at start through
 * ARouter.getInstance().addRouteGroup; every path of a group starts with the group's name.
 */
class RouteGroup(private vararg val routes: Pair<String, Class<*>>) : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        for ((path, destination) in routes) {
            val type = if (IProvider::class.java.isAssignableFrom(destination)) RouteType.PROVIDER else RouteType.ACTIVITY
            // The group is the first path segment: "/setting/binding" splits into "", "setting",
            // "binding", giving "setting", so each path must start with a slash.
            atlas[path] = RouteMeta.build(type, destination, path, path.split("/")[1], -1, Int.MIN_VALUE)
        }
    }
}
