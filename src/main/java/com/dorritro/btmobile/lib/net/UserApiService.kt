/*
 * Retrofit declaration of the user update call, which posts a Req-wrapped request body to the
 * relative path user/update and delivers the Resp-wrapped result through an RxJava Observable.
 */
package com.dorritro.btmobile.lib.net

import com.dorritro.btmobile.lib.bean.UpdateUserInfoEntity
import com.dorritro.btmobile.lib.bean.base.Req
import com.dorritro.btmobile.lib.bean.base.Resp
import com.dorritro.btmobile.lib.bean.request.RequestUpdateUserBody

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface UserApiService {

    @POST("user/update")
    fun updateUserInfo(@Body body: Req<RequestUpdateUserBody>): Observable<Resp<UpdateUserInfoEntity>>
}
