package com.dorritro.btmobile.lib.bean.base

/**
 * The request wrapper that UserApiService sends; Resp is its reply.
 */
class Req<T>(var data: T? = null)
