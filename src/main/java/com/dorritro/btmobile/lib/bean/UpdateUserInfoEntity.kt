package com.dorritro.btmobile.lib.bean

/**
 * The data of UserApiService.updateUserInfo's reply (no caller names its fields).
 */
class UpdateUserInfoEntity
