package com.dorritro.btmobile.lib.classic.listener

/**
 * A marker listener with no member: callers pass `object : OnClickListener {}`.
 */
interface OnClickListener
