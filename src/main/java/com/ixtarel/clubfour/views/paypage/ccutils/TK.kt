/*
 * Builds LinearLayout and RelativeLayout parameters from sizes given in dp, and keeps one
 * process-wide context set by init. Both builders treat width and height the same way: the WRAP
 * and MATCH values pass straight through, any other value goes through FCUtilities.dpToPx, and the
 * TKMargin fields are handed to setMargins as they are. TKEditText.layout gets its params from
 * layout.
 */
package com.ixtarel.clubfour.views.paypage.ccutils

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.ixtarel.clubfour.utilities.FCUtilities

class TK {
    companion object {
        val HORIZONTAL = LinearLayout.HORIZONTAL
        var VERTICAL = LinearLayout.VERTICAL
            private set

        var WRAP = LinearLayout.LayoutParams.WRAP_CONTENT
            private set
        var MATCH = LinearLayout.LayoutParams.MATCH_PARENT
            private set

        @SuppressLint("StaticFieldLeak")
        var context: Context? = null

        fun init(context: Context) {
            // Stores the application context, which lives as long as the process, instead of the
            // given context, which may be a short-lived Activity.
            TK.context = context.applicationContext
        }

        fun layout(
            context: Context,
            width: Int = MATCH,
            height: Int = WRAP,
            m: TKMargin = TKMargin(),
            weight: Float = 0.0F,
            gravity: Int = Gravity.NO_GRAVITY
        ): LinearLayout.LayoutParams {
            // Example: a width of 200 becomes dpToPx(200), while MATCH (-1) stays -1, so the view
            // still fills its parent.
            val w = if (width == WRAP || width == MATCH) width else FCUtilities.dpToPx(width)
            val h = if (height == WRAP || height == MATCH) height else FCUtilities.dpToPx(height)
            val params = LinearLayout.LayoutParams(w, h)
            params.setMargins(m.left, m.top, m.right, m.bottom)
            params.weight = weight
            params.gravity = gravity
            return params
        }

        fun relativeLayout(
            context: Context,
            width: Int = MATCH,
            height: Int = WRAP,
            m: TKMargin = TKMargin(),
            alignParentBottom: Boolean = false,
            alignParentRight: Boolean = false
        ): RelativeLayout.LayoutParams {
            val w = if (width == WRAP || width == MATCH) width else FCUtilities.dpToPx(width)
            val h = if (height == WRAP || height == MATCH) height else FCUtilities.dpToPx(height)
            val params = RelativeLayout.LayoutParams(w, h)
            params.setMargins(m.left, m.top, m.right, m.bottom)
            // A rule is added only when its flag is set, so by default the view has no parent
            // alignment.
            if (alignParentBottom) params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            if (alignParentRight) params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            return params
        }
    }
}
