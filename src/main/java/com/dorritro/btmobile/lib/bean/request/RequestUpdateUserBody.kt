package com.dorritro.btmobile.lib.bean.request

/**
 * 描述：修改用户信息 (the body of UserApiService.updateUserInfo; no caller names its fields)
 */
class RequestUpdateUserBody
