/*
 * A text field with a delete icon that inflates item_login_emial_edit_view and sets no input type,
 * so the inflated layout decides it. The constructor reads content, hint, colours and icon from
 * the LoginContentEditView attribute set, applies them to the inner EditText, and wires the icon
 * to a LoginEmailClearListener given this view. A TextWatcher shows the icon only while the field
 * holds text. text returns the trimmed input; setText replaces it and moves the cursor to the end.
 */
package com.dorritro.btmobile.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.dorritro.btmobile.ui.R
import app.ui.listeners.login.LoginEmailClearListener

class LoginEmailEditView : LinearLayout {
    companion object {
        const val INITIAL_VALUE = 0
    }

    lateinit var contentEdit: EditText
    private lateinit var deleteImg: ImageView

    private var content: String? = ""
    private var hint: String? = ""
    /**
     * null keeps the layout's colour; only an attribute present in XML replaces it.
     */
    private var hintColor: Int? = null
    private var textColor: Int? = null
    /**
     * The default icon is used unless edit_delete_icon names another resource.
     */
    private var deleteIconRes = R.mipmap.ui_ic_feedback_delete_photo

    constructor(context: Context) : this(context,null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Uses the LoginContentEditView styleable, so this view accepts the same edit_*
        // attributes.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoginContentEditView)
        val count = typedArray.indexCount
        if (count > 0){
            for (index in 0 until count){
                val indexValue = typedArray.getIndex(index)
                when (indexValue) {
                    R.styleable.LoginContentEditView_edit_content -> content = typedArray.getString(R.styleable.LoginContentEditView_edit_content)
                    R.styleable.LoginContentEditView_edit_hint -> hint = typedArray.getString(R.styleable.LoginContentEditView_edit_hint)
                    R.styleable.LoginContentEditView_edit_hint_color ->{
                        hintColor = typedArray.getColor(R.styleable.LoginContentEditView_edit_hint_color,ContextCompat.getColor(context, R.color.colorAccent))
                    }

                    R.styleable.LoginContentEditView_edit_text_color -> {
                        textColor = typedArray.getColor(R.styleable.LoginContentEditView_edit_text_color,
                                ContextCompat.getColor(context, R.color.colorAccent)
                        )
                    }
                    R.styleable.LoginContentEditView_edit_delete_icon -> {
                        deleteIconRes = typedArray.getResourceId(R.styleable.LoginContentEditView_edit_delete_icon,
                                R.mipmap.ui_ic_feedback_delete_photo
                        )
                    }
                    R.styleable.LoginContentEditView_edit_type -> {
                        typedArray.getInt(R.styleable.LoginContentEditView_edit_type, 1)
                    }
                }
            }
        }
        typedArray.recycle()
        // Inflation must come before the findViewById lookups of its children.
        inflate(context, R.layout.item_login_emial_edit_view, this)
        contentEdit = findViewById(R.id.item_edit_text)
        deleteImg = findViewById(R.id.item_edit_delete)

        // Hidden but still taking up its space until the field has text.
        deleteImg.visibility = View.INVISIBLE
        deleteImg.setImageResource(deleteIconRes)

        deleteImg.setOnClickListener(LoginEmailClearListener(this))
        contentEdit.setText(content)
        contentEdit.hint = hint

        textColor?.let {
            contentEdit.setTextColor(it)
        }
        hintColor?.let {
            contentEdit.setHintTextColor(it)
        }

        // Added after the initial setText, so only later edits toggle the icon: typing shows it,
        // and clearing to "" hides it.
        contentEdit.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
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
