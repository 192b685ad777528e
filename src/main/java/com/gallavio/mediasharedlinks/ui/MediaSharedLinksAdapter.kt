/*
 * Shows shared links in a RecyclerView. Each row gets an item count, a single date or a date
 * range, a cover image, and an action menu whose choices go to the menu callback. A tap on the row
 * goes to the click callback along with the date text shown. The backing list is swapped as a
 * whole by update or itemRemoved, each of which notifies RecyclerView accordingly.
 */
package com.gallavio.mediasharedlinks.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.RecyclerView
import com.gallavio.androidsync.R
import com.gallavio.client.customization.Customization
import com.gallavio.client.localization.Localization
import com.gallavio.domain.service.IImageUrlProvider
import com.gallavio.domain.service.ImageLoader
import com.gallavio.mediasharedlinks.model.MediaSharedLink
import com.gallavio.ui.util.IItemImageHelper
import org.joda.time.DateTime

/**
 * Read by getItemCount and onBindViewHolder. Replace it through update or itemRemoved so
 * RecyclerView is told about the change.
 */
class MediaSharedLinksAdapter(
    var mediaSharedLinks: List<MediaSharedLink>,
    val context: Context,
    val imageLoader: ImageLoader,
    val imageUrlProvider: IImageUrlProvider,
    val customization: Customization,
    val localization: Localization,
    val sharedMediaLinkMenuCallback: MediaSharedLinkEntryMenuCallback,
    val clickLinkCallback: MediaSharedLinkClickCallback,
    val itemImageHelper: IItemImageHelper
) : RecyclerView.Adapter<MediaSharedLinkViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaSharedLinkViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.shared_link_view, parent, false)
        return MediaSharedLinkViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mediaSharedLinks.size
    }

    override fun onBindViewHolder(holder: MediaSharedLinkViewHolder, position: Int) {
        val mediaSharedLink = mediaSharedLinks[position]
        holder.linkItemsCount.text = localization.getLanguageWithNumber(
            "shared_link_items_count",
            mediaSharedLink.itemsCount
        )
        // Both ends are cut to the start of their day in the default time zone. Items from 09:00
        // to 18:00 on one day therefore show a single date, while items spanning two calendar days
        // show a range.
        val rangeDateFormattedLikeOSSettings =
            if (DateTime(mediaSharedLink.itemsDateFrom).withTimeAtStartOfDay() != DateTime(
                    mediaSharedLink.itemsDateTo
                ).withTimeAtStartOfDay()
            ) {
                localization.getRangeDateFormattedLikeOSSettingsForLink(
                    mediaSharedLink.itemsDateFrom,
                    mediaSharedLink.itemsDateTo
                )
            } else {
                localization.getDateFormattedLikeOSSettingsForLink(
                    mediaSharedLink.itemsDateTo
                )
            }
        holder.linkDateRangeText.text = rangeDateFormattedLikeOSSettings
        // The listener is set again on every bind, so a recycled row reports the link and date
        // text of its current position.
        holder.view.setOnClickListener {
            clickLinkCallback.handleClick(
                mediaSharedLink,
                rangeDateFormattedLikeOSSettings
            )
        }

        itemImageHelper.setItemImageIntoImageView(
            mediaSharedLink.cover.itemId,
            mediaSharedLink.cover.itemName,
            mediaSharedLink.cover.itemMediaType,
            "",
            holder.linkImage
        )
        setupMenu(holder.linkMenu, mediaSharedLink)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun update(newMediaSharedLinks: List<MediaSharedLink>) {
        mediaSharedLinks = newMediaSharedLinks
        notifyDataSetChanged()
    }

    /**
     * newMediaSharedLinks must be the previous list minus the entry at positionOfJustDeletedLink.
     * Otherwise the item count RecyclerView expects after one removal no longer matches
     * getItemCount.
     */
    fun itemRemoved(
        newMediaSharedLinks: List<MediaSharedLink>,
        positionOfJustDeletedLink: Int
    ) {
        mediaSharedLinks = newMediaSharedLinks
        notifyItemRemoved(positionOfJustDeletedLink)
    }

    private fun setupMenu(actionMenu: ActionMenuView, mediaSharedLink: MediaSharedLink) {
        // Holders are recycled, so clearing first keeps a second inflation from adding a duplicate
        // set of items to the same menu.
        actionMenu.menu.clear()
        val inflate =
            SupportMenuInflater(context)
        inflate.inflate(R.menu.menu_media_shared_link, actionMenu.menu)
        val menu = actionMenu.peekMenu() as MenuBuilder
        // The callback captures the link of this bind and replaces any earlier one, so choices act
        // on the link now shown. Unknown item ids return false, so they are not reported as
        // handled.
        menu.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(
                menu: MenuBuilder,
                item: MenuItem
            ): Boolean {
                return when (item.itemId) {
                    R.id.menuid_delete_media_shared_link -> {
                        sharedMediaLinkMenuCallback.onDeleteMediaSharedLink(
                            mediaSharedLink
                        )
                    }
                    R.id.menuid_share_media_shared_link -> {
                        sharedMediaLinkMenuCallback.onShareMediaSharedLink(
                            mediaSharedLink
                        )
                    }
                    else -> {
                        false
                    }
                }
            }

            override fun onMenuModeChange(menu: MenuBuilder) {

            }
        })
    }
}
