/*
 * Wraps EditText in setters that each return this, so a field can be set up in one chain such as
 * TKEditText(ctx).placeholder(...).next().password(). The one-argument constructor, used from
 * code, sets a full-width wrap-height layout, a light font, a single line, the Done action, 16 sp
 * text and padding. The XML constructors set only the font and the Done behaviour and leave the
 * rest to the layout attributes. Calls take effect in order, so a later setter overrides an
 * earlier one that touches the same property.
 */
package com.ixtarel.clubfour.views.paypage.ccutils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.ixtarel.clubfour.utilities.FCFont

class TKEditText : EditText {

    constructor(context: Context) : super(context) {
        layout()
        font(false)
        singleLine()
        done()
        size(16.0F)
        padding(TKMargin(10, 12, 10, 12))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        font(false)
        done()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        font(false)
        done()
    }

    fun layout(
        width: Int = TK.MATCH,
        height: Int = TK.WRAP,
        m: TKMargin = TKMargin(),
        weight: Float = 0.0F,
        gravity: Int = Gravity.NO_GRAVITY
    ): TKEditText {
        layoutParams = TK.layout(
            context,
            width,
            height,
            m,
            weight,
            gravity
        )
        return this
    }

    fun gravity(gravity: Int): TKEditText {
        setGravity(gravity)
        return this
    }

    fun placeholder(placeholder: String): TKEditText {
        hint = placeholder
        return this
    }

    fun text(t: String): TKEditText {
        setText(t, TextView.BufferType.EDITABLE)
        return this
    }

    fun bold(): TKEditText {
        font(true)
        return this
    }

    fun color(c: Int): TKEditText {
        setTextColor(c)
        return this
    }

    fun size(s: Float): TKEditText {
        // Sizes the text in sp, so the user's font-scale setting changes the final size.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, s)
        return this
    }

    fun padding(p: TKMargin): TKEditText {
        setPadding(p.left, p.top, p.right, p.bottom)
        return this
    }

    fun border(): TKEditText {
        // Forces black text and replaces any color() set earlier, so call color() after border()
        // to keep a custom color.
        setTextColor(Color.BLACK)
        setBackgroundResource(android.R.drawable.edit_text)
        return this
    }

    fun singleLine(): TKEditText {
        isSingleLine = true
        isVerticalScrollBarEnabled = false
        return this
    }

    @SuppressLint("ClickableViewAccessibility")
    fun scrollable(): TKEditText {
        isSingleLine = false
        isVerticalScrollBarEnabled = true
        // While a finger is down, asks the parent not to intercept touches, so an enclosing scroll
        // container does not take over the drag, and releases this on ACTION_UP. Returning false
        // lets the EditText still handle the touch itself.
        setOnTouchListener(View.OnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        })
        return this
    }

    fun font(bold: Boolean): TKEditText {
        if (bold) {
            setTypeface(FCFont.bold())
        } else {
            setTypeface(FCFont.light())
        }
        return this
    }

    fun done(): TKEditText {
        imeOptions = EditorInfo.IME_ACTION_DONE
        // Hides the keyboard only when the action is Done. Returning false lets the default
        // editor-action handling still run.
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    findFocus().windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
            false
        }
        return this
    }

    fun next(): TKEditText {
        // Replaces the Done action but keeps the listener set by done(), which then ignores Next
        // actions.
        imeOptions = EditorInfo.IME_ACTION_NEXT
        return this
    }

    fun password(): TKEditText {
        // Assigns the whole inputType, so password() and email() cannot be combined and the later
        // call wins.
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        return this
    }

    fun email(): TKEditText {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        return this
    }
}
