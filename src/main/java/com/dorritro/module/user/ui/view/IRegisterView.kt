/*
 * Declares an empty register view contract that requires no members of implementers.
 */
package com.dorritro.module.user.ui.view

interface IRegisterView {
}
