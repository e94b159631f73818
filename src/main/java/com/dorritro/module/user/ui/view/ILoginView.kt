/*
 * Declares an empty login view contract that requires no members of implementers.
 */
package com.dorritro.module.user.ui.view

interface ILoginView{
}
