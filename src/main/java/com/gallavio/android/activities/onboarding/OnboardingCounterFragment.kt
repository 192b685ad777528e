/*
 * Animates a five-digit rolling counter from a start count to an end count, both given in the
 * arguments. onCreateView builds one touch-blocked vertical RecyclerView per digit, each holding
 * 30 rows that repeat 0 to 9, and keeps them in recyclerViews from left to right. onViewCreated
 * then parks each column on its start digit. After a half-second delay it smooth-scrolls the
 * column to its end digit in the last cycle, and repeats that scroll once when the first one comes
 * to rest. TunedLinearSmoothScroller sets the scroll speed for each column.
 */
package com.gallavio.android.activities.onboarding

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.gallavio.androidsync.R

class OnboardingCounterFragment : Fragment() {

    companion object {
        const val EXTRA_START_COUNT = "EXTRA_START_COUNT"
        const val EXTRA_END_COUNT = "EXTRA_END_COUNT"

        private const val DIGITS_COUNT = 5
        /**
         * Rows per column are three cycles of 0-9, so the largest target row, 29, still exists.
         */
        private const val COUNTER_SIZE = 30

        private const val SCROLLER_RANDOMIZED_SPEED_FACTOR_WEIGHT = 0.3f
        private const val SCROLLER_SPEED_FACTOR = 2f
        private const val INITIAL_DELAY = 500L
    }

    private val startCount: Int by lazy {
        arguments?.getInt(EXTRA_START_COUNT, 0) ?: 0
    }

    private val endCount: Int by lazy {
        arguments?.getInt(EXTRA_END_COUNT, 0) ?: 0
    }

    /**
     * Column views in digit order; onCreateView fills this list, and onViewCreated and its delayed
     * callbacks read it by index.
     */
    internal val recyclerViews: MutableList<RecyclerView> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_onboarding_counter, container, false)

        val containerView = view.findViewById<LinearLayout>(R.id.onboarding_counter_container)!!.apply {
            weightSum = DIGITS_COUNT.toFloat()
        }
        // Cleared first so that a recreated view does not keep columns from an earlier view, since
        // onViewCreated looks up this list by digit index.
        recyclerViews.clear()
        for (i in 0 until DIGITS_COUNT) {
            (inflater.inflate(
                R.layout.view_onboarding_counter_recycler_view,
                containerView,
                false
            ) as RecyclerView).apply {
                // Block user touches so the digits can only be scrolled by the animation
                addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                        return true
                    }
                })

                containerView.addView(this)

                val layoutManager = LinearLayoutManager(requireContext())
                adapter = OnboardingCounterAdapter(requireContext())
                this.layoutManager = layoutManager

                recyclerViews.add(this)
            }

        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        for (i in 0 until DIGITS_COUNT) {
            // Digits are read left to right from the zero-padded count. For example, 427 becomes
            // 00427, so column 2 gets 4. A count above five digits keeps only its first five
            // characters.
            val start = startCount.toString().padStart(DIGITS_COUNT, '0')[i].toString().toInt()
            val end = endCount.toString().padStart(DIGITS_COUNT, '0')[i].toString().toInt()
            // Target the end digit in the third cycle of 0-9 so the column visibly rolls
            val endPosition = end + 20

            // Columns whose digit does not change get a random factor in [0.7, 1.0). This makes
            // them somewhat faster than the changing columns, and not all alike.
            val scrollerSpeedFactor = if (start == end) {
                (Math.random() * SCROLLER_RANDOMIZED_SPEED_FACTOR_WEIGHT +
                        (1f - SCROLLER_RANDOMIZED_SPEED_FACTOR_WEIGHT)).toFloat()
            } else 1f
            // Time-per-pixel multiplier that shrinks as the target row grows. End digit 0 (row 20)
            // gives 30/20*2 = 3.0, and end digit 7 (row 27) gives about 2.22, so longer runs move
            // faster per pixel.
            val scrollerSpeed = COUNTER_SIZE.toFloat() / endPosition * SCROLLER_SPEED_FACTOR * scrollerSpeedFactor

            val layoutManager = recyclerViews[i].layoutManager
            // Jumps without animation to the start digit's row in the first cycle.
            layoutManager?.scrollToPosition(start)

            view.postDelayed({
                // Skips the scroll if the fragment lost its context during the delay.
                context?.let { context ->
                    layoutManager?.startSmoothScroll(
                        createTunedScrollerTo(
                            endPosition, scrollerSpeed, context
                        )
                    )
                }
                // One-shot listener: when the first scroll settles, it removes itself and issues
                // the same smooth scroll again.
                recyclerViews[i].addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(
                        recyclerView: RecyclerView,
                        newState: Int
                    ) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            this@OnboardingCounterFragment.context?.let { context ->
                                recyclerViews[i].removeOnScrollListener(this)
                                layoutManager?.startSmoothScroll(
                                    createTunedScrollerTo(
                                        endPosition, scrollerSpeed, context
                                    )
                                )
                            }
                        }
                    }
                })
            }, INITIAL_DELAY)
        }
    }

    internal fun createTunedScrollerTo(
        targetPosition: Int,
        factor: Float,
        context: Context
    ): RecyclerView.SmoothScroller {
        val scroller = TunedLinearSmoothScroller(factor, context)
        scroller.targetPosition = targetPosition

        return scroller
    }

    private class OnboardingCounterAdapter(context: Context) :
        RecyclerView.Adapter<OnboardingCounterAdapter.ViewHolder>() {

        private val mInflater = LayoutInflater.from(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                mInflater.inflate(
                    R.layout.view_onboarding_counter_digit,
                    parent,
                    false
                ) as TextView
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Row 27, for instance, shows 7.
            holder.textView.text = (position % 10).toString()
        }

        override fun getItemCount(): Int {
            return COUNTER_SIZE
        }

        class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
    }

    private class TunedLinearSmoothScroller(val factor: Float, context: Context) :
        LinearSmoothScroller(context) {

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // The base value is milliseconds per pixel, so a factor above 1 slows the scroll and a
            // factor below 1 speeds it up.
            return super.calculateSpeedPerPixel(displayMetrics) * factor
        }

        override fun getVerticalSnapPreference(): Int {
            // Lands the target row at the column's top edge.
            return SNAP_TO_START
        }
    }
}
