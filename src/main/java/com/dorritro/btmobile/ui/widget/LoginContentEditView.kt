/*
 * A login text field with a delete icon. The constructor reads content, hint, colours, icon and
 * input type from the LoginContentEditView attributes, inflates item_login_edit_view and applies
 * them to the inner EditText. A TextWatcher keeps the icon hidden while the field is empty and
 * shows it once the field has text. Taps on the icon go to a LoginContentClearListener given this
 * view. text returns the trimmed input, and setText replaces it with the cursor at the end.
 */
package com.dorritro.btmobile.ui.widget

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.dorritro.btmobile.ui.R
import app.ui.listeners.login.LoginContentClearListener

class LoginContentEditView : LinearLayout {
    companion object {
        const val INITIAL_VALUE = 0
    }

    lateinit var contentEdit: EditText
    private lateinit var deleteImg: ImageView

    private var content: String? = ""
    private var hint: String? = ""
    private var deleteIconRes = R.mipmap.ui_ic_feedback_delete_photo
    /**
     * 1 is the default; only 2 changes behaviour, selecting password input below.
     */
    private var inputType = 1
    /**
     * null keeps the layout's own colour, because these are applied only when an attribute set
     * them.
     */
    private var hintColor: Int? = null
    private var textColor: Int? = null

    constructor(context: Context) : this(context,null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoginContentEditView)
        val count = typedArray.indexCount
        // Only attributes present in XML are visited, so absent ones keep the field defaults
        // above.
        if (count > INITIAL_VALUE){
            for (index in INITIAL_VALUE until count){
                val indexValue = typedArray.getIndex(index)
                when (indexValue) {
                    R.styleable.LoginContentEditView_edit_content -> content = typedArray.getString(
                            R.styleable.LoginContentEditView_edit_content)
                    R.styleable.LoginContentEditView_edit_hint -> hint = typedArray.getString(
                            R.styleable.LoginContentEditView_edit_hint)

                    R.styleable.LoginContentEditView_edit_hint_color ->{
                        hintColor = typedArray.getColor(R.styleable.LoginContentEditView_edit_hint_color,ContextCompat.getColor(context, R.color.colorAccent))
                    }

                    R.styleable.LoginContentEditView_edit_text_color -> {
                        textColor = typedArray.getColor(R.styleable.LoginContentEditView_edit_text_color,ContextCompat.getColor(context, R.color.colorAccent))
                    }
                    R.styleable.LoginContentEditView_edit_delete_icon -> {
                        deleteIconRes = typedArray.getResourceId(R.styleable.LoginContentEditView_edit_delete_icon,
                                R.mipmap.ui_ic_feedback_delete_photo
                        )
                    }
                    R.styleable.LoginContentEditView_edit_type -> {
                        inputType = typedArray.getInt(R.styleable.LoginContentEditView_edit_type, 1)
                    }
                }
            }
        }
        typedArray.recycle()
        // Must run before findViewById, which looks up the children this inflation adds.
        inflate(context, R.layout.item_login_edit_view, this)
        contentEdit = findViewById(R.id.item_edit_text)
        deleteImg = findViewById(R.id.item_edit_delete)

        // INVISIBLE rather than GONE keeps the icon's space in the layout while it is hidden.
        deleteImg.visibility = View.INVISIBLE
        deleteImg.setImageResource(deleteIconRes)

        deleteImg.setOnClickListener(LoginContentClearListener(this))
        contentEdit.setText(content)
        contentEdit.hint = hint
        textColor?.let {
            contentEdit.setTextColor(it)
        }
        hintColor?.let {
            contentEdit.setHintTextColor(it)
        }

        // Any edit_type other than 2, including the default 1, gives email-address text input.
        var editType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        //edit_type 为 2 时使用密码输入
        if (inputType == 2) {
            editType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        contentEdit.inputType = editType

        // Attached after the initial setText, so only later edits toggle the icon. For example,
        // typing "a" shows it and deleting back to "" hides it.
        contentEdit.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //输入框中的内容发生了改变
                if (s.toString().isNotEmpty()) {
                    deleteImg.visibility = View.VISIBLE
                } else {
                    deleteImg.visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?,
                                           start: Int,
                                           count: Int,
                                           after: Int) {

            }
        })
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    )

    val text: String get() {
        return contentEdit.text.toString().trim()
    }

    fun setText(text: String) {
        contentEdit.setText(text)
        // The cursor goes to the end so further typing appends.
        contentEdit.setSelection(contentEdit.length())
    }

}
