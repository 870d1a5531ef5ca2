/*
 * Turns a left swipe into a shift of exactly the buttons' total width and draws the buttons in the
 * space the row uncovers. The buttons for each position are built once through
 * instantiateUnderlayButton and cached in buttonsBuffer until the next completed swipe.
 * swipedPosition and swipedButtons hold the one open row. attachToRecyclerView must run first,
 * because it sets recyclerView and adds the listener that handles taps.
 */
package com.zaltevo.engage.android.lookup.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swiping a row to the left opens it over the buttons that instantiateUnderlayButton gives for it.
 * A tap on a button calls its listener with the row's adapter position; any other tap, or a swipe
 * of another row, closes the open row.
 */
abstract class SwipeHelper(context: Context) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * Width of one button in pixels; for example, 96 dp at density 2.0 gives 192 px.
     */
    private val buttonWidth = context.resources.displayMetrics.density * BUTTON_WIDTH_DP
    private lateinit var recyclerView: RecyclerView
    private var swipedPosition = -1
    private var swipedButtons: MutableList<UnderlayButton> = mutableListOf()
    /**
     * Caches the buttons of each adapter position, so that onChildDraw, which runs on every frame,
     * doesn't rebuild them.
     */
    private val buttonsBuffer: MutableMap<Int, MutableList<UnderlayButton>> = HashMap()

    abstract fun instantiateUnderlayButton(
        viewHolder: RecyclerView.ViewHolder?,
        underlayButtons: MutableList<UnderlayButton>?
    )

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        ItemTouchHelper(this).attachToRecyclerView(recyclerView)
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Only a finger-up while a row is open is handled; every other event goes on to
                // the list untouched.
                if (swipedPosition < 0 || e.actionMasked != MotionEvent.ACTION_UP) return false
                val position = swipedPosition
                val itemView = rv.findViewHolderForAdapterPosition(position)?.itemView
                var tapped: UnderlayButton? = null
                if (itemView != null && e.y >= itemView.top && e.y <= itemView.bottom) {
                    // Buttons are laid out from the row's right edge, the first one rightmost
                    val index = ((itemView.right - e.x) / buttonWidth).toInt()
                    // With 192 px buttons, a tap 250 px left of the row's right edge gives index
                    // 1, the second button. A tap right of the row or past the last button picks
                    // none.
                    if (e.x <= itemView.right && index < swipedButtons.size) {
                        tapped = swipedButtons[index]
                    }
                }
                // The row is closed before the listener runs, so a listener that changes the
                // adapter sees no open row.
                closeSwipedRow()
                tapped?.clickListener?.onClick(position)
                // Returning true consumes a button tap. Any other finger-up still closes the row
                // but passes the event on.
                return tapped != null
            }
        })
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.bindingAdapterPosition
        // Swiping a different row first closes the one already open.
        if (swipedPosition != position) closeSwipedRow()
        swipedPosition = position
        swipedButtons = buttonsOf(viewHolder)
        // Clearing the cache makes later frames rebuild buttons from instantiateUnderlayButton;
        // the open row keeps its list in swipedButtons.
        buttonsBuffer.clear()
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        var translationX = dX
        // Only leftward swipes of rows still in the adapter get buttons; other drags keep their
        // own offset.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0 &&
            viewHolder.bindingAdapterPosition >= 0
        ) {
            // A full swipe moves the row by the width of its buttons, not off the screen
            val buttons = buttonsOf(viewHolder)
            val itemView = viewHolder.itemView
            // Take a 1080 px row with two 192 px buttons, dragged fully left to dX -1080: it moves
            // by -384 px.
            translationX = dX * buttons.size * buttonWidth / itemView.width
            var right = itemView.right.toFloat()
            // Each button gets an equal share of the uncovered strip, drawn from right to left, so
            // the buttons widen as the drag grows.
            val width = -translationX / buttons.size
            buttons.forEach {
                it.draw(c, RectF(right - width, itemView.top.toFloat(), right, itemView.bottom.toFloat()))
                right -= width
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive)
    }

    private fun buttonsOf(viewHolder: RecyclerView.ViewHolder): MutableList<UnderlayButton> =
        buttonsBuffer.getOrPut(viewHolder.bindingAdapterPosition) {
            // The subclass fills the empty list, which is then cached under the row's binding
            // adapter position.
            mutableListOf<UnderlayButton>().also { instantiateUnderlayButton(viewHolder, it) }
        }

    // Rebinding the row puts it back in place
    private fun closeSwipedRow() {
        if (swipedPosition >= 0) recyclerView.adapter?.notifyItemChanged(swipedPosition)
        swipedPosition = -1
        swipedButtons = mutableListOf()
    }

    class UnderlayButton(
        private val text: String,
        private val imageResId: Int,
        private val color: Int,
        internal val clickListener: UnderlayButtonClickListener,
        private val context: Context
    ) {
        /**
         * Fills rect with the button's colour and draws its image, or its text when it has none.
         */
        internal fun draw(c: Canvas, rect: RectF) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = color
            c.drawRect(rect, paint)
            val image = if (imageResId != 0) ContextCompat.getDrawable(context, imageResId) else null
            if (image != null) {
                // The drawable is centred at its intrinsic size and isn't scaled to fit the rect.
                val left = (rect.centerX() - image.intrinsicWidth / 2).toInt()
                val top = (rect.centerY() - image.intrinsicHeight / 2).toInt()
                image.setBounds(left, top, left + image.intrinsicWidth, top + image.intrinsicHeight)
                image.draw(c)
            } else {
                paint.color = Color.WHITE
                paint.textAlign = Paint.Align.CENTER
                paint.textSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, context.resources.displayMetrics
                )
                // Shifting the baseline by half of descent plus ascent centres the text vertically
                // in the rect.
                c.drawText(text, rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint)
            }
        }
    }

    interface UnderlayButtonClickListener {
        fun onClick(pos: Int)
    }

    companion object {
        private const val BUTTON_WIDTH_DP = 96
        private const val TEXT_SIZE_SP = 14f
    }
}
