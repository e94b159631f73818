package com.dorritro.btmobile.lib.bean.entity;

/**
 * A reply without a body: NobodyConverterFactory converts it to null.
 */
public class NoBodyEntity {
}
