/*
 * Shows a short, centred toast built from the toast_tip layout, keeping one Toast in the object
 * across calls. Each call inflates a fresh view with the given text and installs it, so the shared
 * toast shows the latest message. The context of the first call is the one that creates that
 * Toast.
 */
package com.dorritro.btmobile.lib.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.dorritro.btmobile.lib.R

object ToastTools {
    var toast: Toast? = null
    fun showToast(context: Context, textStr: String) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.toast_tip, null)
        val textView: TextView = view.findViewById(R.id.toast_tip_text)
        textView.text = textStr
        if (toast == null) {
            toast = Toast(context)
            toast!!.run {
                duration = Toast.LENGTH_SHORT
                setGravity(Gravity.CENTER, 0, 0)
                setView(view)
            }
        } else {
            toast!!.run {
                duration = Toast.LENGTH_SHORT
                setGravity(Gravity.CENTER, 0, 0)
                setView(view)
            }
        }
        toast!!.show()
    }
}
