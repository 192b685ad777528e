/*
 * Binds a list of share entries to cards in a RecyclerView. On each bind the adapter asks the
 * entry whether it is activated. That answer sets the icon tint and decides whether the action
 * button and more-info row are shown. The description is then reset to collapsed. Tapping either
 * the arrow or the more/less label toggles the description through one shared helper.
 */
package com.gallavio.ui.share

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.gallavio.android.ColorFilters
import com.gallavio.androidsync.R

class ShareAdapter(val model: List<ShareEntry>, val context: Context) : RecyclerView.Adapter<ShareEntryViewHolder>() {

    override fun getItemCount(): Int {
        return model.size
    }

    override fun onBindViewHolder(holder: ShareEntryViewHolder, position: Int) {

        val entry = model[position]

        // This runs on every bind, so the activated state is read again each time a card scrolls
        // back into view.
        val isActivated = entry.activateCallback.invoke()

        holder.title.setText(entry.title)
        holder.image.setImageDrawable(getTintedIcon(entry.imageId, isActivated))

        if (isActivated) {
            holder.button.visibility = View.GONE
            holder.moreindodescription.visibility = View.GONE
        }
        else {
            holder.button.visibility = View.VISIBLE
            holder.moreindodescription.visibility = View.VISIBLE
        }

        //This is set Gone to make the description section to hide intially.
        holder.description.visibility = View.GONE
        // The arrow and label are reset along with the description, so a recycled card never keeps
        // the expanded state of its previous entry.
        holder.moreinfopicture.setImageResource(R.drawable.baseline_keyboard_arrow_down_black_24)
        holder.moreinfo.setText(R.string.common_more)

        holder.button.setText(entry.actionText)
        holder.description.setText(entry.description)


        // Taps on the whole card go to the entry's callback. The listeners are replaced on each
        // bind, so they never refer to an earlier entry.
        holder.view.setOnClickListener {
            entry.onClick.invoke()
        }

        holder.moreinfopicture.setOnClickListener{
            invertDescriptionVisibility(holder.description, holder.moreinfo, holder.moreinfopicture)
        }

        holder.moreinfo.setOnClickListener{
            invertDescriptionVisibility(holder.description, holder.moreinfo, holder.moreinfopicture)
        }
    }

    /**
     * Chooses collapsed or expanded from the description's current visibility and keeps the arrow
     * direction and the more/less text in step with it.
     */
    private fun invertDescriptionVisibility(description: TextView, moreOrLess: TextView, moreinfopicture: ImageView){
        if(description.visibility == View.VISIBLE) {
            description.visibility = View.GONE
            moreinfopicture.setImageResource(R.drawable.baseline_keyboard_arrow_down_black_24)
            moreOrLess.setText(R.string.common_more)
        }
        else{
            description.visibility = View.VISIBLE
            moreinfopicture.setImageResource(R.drawable.baseline_keyboard_arrow_up_black_24)
            moreOrLess.setText(R.string.common_less)
        }
    }

    private fun getTintedIcon(imageId: Int, enabled: Boolean): Drawable {
        val iconDrawable = ResourcesCompat.getDrawable(context.resources, imageId, null)
        val iconTintColor = getTintIconColor(enabled)
        return ColorFilters.tintDrawable(iconDrawable, iconTintColor)
    }

    /**
     * Activated entries get the accent color; the others get a very light foreground color.
     */
    private fun getTintIconColor(enabled: Boolean): Int {
        val iconTintColorResource =
                if (enabled) R.color.accent
                else R.color.custom_main_foreground_very_light_color
        return context.resources.getColor(iconTintColorResource)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareEntryViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_share_card, parent, false)
        return ShareEntryViewHolder(view)
    }
}
