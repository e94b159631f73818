/*
 * Holds one user record: an id, token and status code plus profile and account fields, all kept as
 * read-only values.
 */
package com.dorritro.btmobile.lib.bean

/**
 * Every field but oauthType must be passed and non-null; oauthType defaults to 0, and equality
 * compares all fields.
 */
data class LoginEntity (
        val id : Int,
        val usersId : String,
        val token : String,
        val statusCode : String,

        val username : String,
        val password : String,
        val salt : String,
        val nickname : String,
        val img : String,
        val signature : String,
        val bgImg : String,
        val phone : String,
        val birthday : String,
        val weight : String,
        val sex : String,
        val email : String,
        val address : String,
        val status : String,
        val createTime : String,
        val createUser : String,
        val updateTime : String,
        val updateUser : String,
        val inviteUser : String,
        val oauthUser : String,
        val oauthType : Int = 0,
)
