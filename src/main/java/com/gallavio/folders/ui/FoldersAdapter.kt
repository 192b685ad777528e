/*
 * Backs a RecyclerView list that mixes folder entries and media items. getItemViewType sorts each
 * position into FOLDER_TYPE or MEDIA_TYPE, and getGenerators maps those ids to FolderGenerator and
 * MediaGenerator. The generators inflate and bind rows by reading entries, context, click handlers
 * and helpers straight from this adapter. Each bound row calls back into setupFolderEntryMenu or
 * setupFileEntryMenu, which builds its overflow menu and routes selections to the optional
 * callbacks.
 */
package com.gallavio.folders.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.MenuItem
import android.view.View

import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionMenuView

import com.gallavio.androidsync.R
import com.gallavio.client.customization.Customization
import com.gallavio.domain.service.IImageUrlProvider
import com.gallavio.domain.service.ImageLoader
import com.gallavio.folders.FoldersViewRepository.Entry
import com.gallavio.folders.FoldersViewRepository.FolderEntry
import com.gallavio.folders.FoldersViewRepository.Item
import com.gallavio.folders.share.ISecureShareFolderFeatureCompat
import com.gallavio.ui.util.IItemImageHelper
import com.gallavio.util.recyclerview.MultiTypeRecyclerViewAdapter
import com.gallavio.util.recyclerview.MultiTypeRecyclerViewAdapter.MultiViewGenerator

/**
 * A null folderEntryMenuCallback or fileEntryMenuCallback hides that kind of row menu. The public
 * entries property is read by both generators at bind time, and assigning it directly skips the
 * rebind that update triggers.
 */
@SuppressLint("ResourceType")
class FoldersAdapter(
    var entries: List<Entry>,
    val context: Context,
    val itemClickHandler: ((Item) -> Unit),
    val folderClickHandler: ((FolderEntry) -> Unit),
    val folderEntryMenuCallback: FolderEntryMenuCallback?,
    val fileEntryMenuCallback: FileEntryMenuCallback?,
    val imageLoader: ImageLoader,
    val imageUrlProvider: IImageUrlProvider,
    val customization: Customization,
    val itemImageHelper: IItemImageHelper,
    private val secureShareFolderFeatureCompat: ISecureShareFolderFeatureCompat,
) : MultiTypeRecyclerViewAdapter<EntryViewHolder>() {

    /**
     * Swaps in the whole list and asks for a full rebind, since no per-position change is worked
     * out.
     */
    fun update(entries: List<Entry>) {
        this.entries = entries
        notifyDataSetChanged()
    }

    /**
     * Both generators are built while this adapter is still being constructed; their constructors
     * only store the reference.
     */
    private val mediaGenerator = MediaGenerator(this)

    private val folderGenerator = FolderGenerator(this)

    /**
     * Keys must match getItemViewType: 0 picks folderGenerator and 1 picks mediaGenerator.
     */
    override fun getGenerators(): Map<Int, MultiViewGenerator<*, EntryViewHolder>> {
        return mapOf(
            FOLDER_TYPE to folderGenerator,
            MEDIA_TYPE to mediaGenerator,
        )
    }
    override fun getItemCount(): Int {
        return entries.size
    }

    /**
     * Every entry that is not a FolderEntry gets MEDIA_TYPE, so MediaGenerator's cast requires all
     * such entries to be Items.
     */
    override fun getItemViewType(position: Int): Int {
        val type = if (entries[position] is FolderEntry) {
            FOLDER_TYPE
        } else {
            MEDIA_TYPE
        }
        return type
    }

    /**
     * The menu is rebuilt on every bind: the full menu is inflated, then items are removed. For
     * example, an unshared folder with link sharing enabled and secure sharing available keeps
     * share-with-permissions and loses manage and delete-link; a shared one keeps manage and
     * delete-link and loses share-with-permissions.
     */
    internal fun setupFolderEntryMenu(actionMenu: ActionMenuView, entry: FolderEntry) {
        // With no callback the menu is only hidden, and its items are left as they were.
        if (folderEntryMenuCallback == null) {
            actionMenu.visibility = View.GONE
        } else {
            actionMenu.menu.clear()
            val menuInflater = SupportMenuInflater(context)
            menuInflater.inflate(R.menu.menu_folders_folder_entry, actionMenu.menu)
            // This one flag controls both the plain share-link item and the delete-link item.
            if (!folderEntryMenuCallback.isShareLinkFolderEnabled()) {
                actionMenu.menu.removeItem(R.id.menuid_share_link_folder)
                actionMenu.menu.removeItem(R.id.menuid_delete_link_folder)
            }
            // Without secure sharing both permission items are removed, whatever the share state.
            if (!secureShareFolderFeatureCompat.isSecureShareFolderAvailable()) {
                actionMenu.menu.removeItem(R.id.menuid_share_link_folder_with_permissions)
                actionMenu.menu.removeItem(R.id.menuid_share_manage_link_folder_with_permissions)
            }
            if (entry.isShared) {
                actionMenu.menu.removeItem(R.id.menuid_share_link_folder_with_permissions)
            } else {
                actionMenu.menu.removeItem(R.id.menuid_share_manage_link_folder_with_permissions)
            }
            if (!entry.isShared)
                actionMenu.menu.removeItem(R.id.menuid_delete_link_folder)
            // The callback captures this entry. The earlier access to actionMenu.menu has already
            // created the MenuBuilder that peekMenu returns here.
            actionMenu.peekMenu().setCallback(object : MenuBuilder.Callback {
                override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                    return when (item.itemId) {
                        R.id.menuid_delete_folder -> folderEntryMenuCallback.onDeleteFolderSelected(entry)
                        R.id.menuid_delete_link_folder -> folderEntryMenuCallback.onDeleteLinkFolderSelected(entry)
                        R.id.menuid_share_link_folder -> folderEntryMenuCallback.onShareLinkFolderSelected(entry)
                        R.id.menuid_share_link_folder_with_permissions -> folderEntryMenuCallback.onShareLinkFolderSelectedWithPermissions(entry, editing = false)
                        R.id.menuid_share_manage_link_folder_with_permissions -> folderEntryMenuCallback.onShareLinkFolderSelectedWithPermissions(entry, editing = true)
                        R.id.menuid_rename_folder -> folderEntryMenuCallback.onRenameFolderSelected(entry)
                        else -> false
                    }
                }

                override fun onMenuModeChange(menu: MenuBuilder) {

                }
            })
        }
    }

    /**
     * Unlike the folder menu, this menu is cleared before the null check, so a hidden file menu is
     * also emptied.
     */
    internal fun setupFileEntryMenu(actionMenu: ActionMenuView, entry: Item) {
        actionMenu.menu.clear()
        if (fileEntryMenuCallback == null) {
            actionMenu.visibility = View.GONE
        } else {
            val menuInflater = SupportMenuInflater(context)
            menuInflater.inflate(R.menu.menu_folders_file_entry, actionMenu.menu)
            actionMenu.peekMenu().setCallback(object : MenuBuilder.Callback {
                override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                    return when (item.itemId) {
                        R.id.menuid_delete -> fileEntryMenuCallback.onDeleteSelected(entry)
                        R.id.menuid_move_to_folder -> fileEntryMenuCallback.onMoveToFolderSelected(entry)
                        R.id.menuid_remove_from_folder -> fileEntryMenuCallback.onRemoveFromFolderSelected(entry)
                        R.id.menuid_download -> fileEntryMenuCallback.onDownloadSelected(entry)
                        else -> false
                    }
                }

                override fun onMenuModeChange(menu: MenuBuilder) {

                }
            })
        }
    }

    /**
     * These type ids are shared by getItemViewType and the getGenerators keys.
     */
    companion object {
        const val MEDIA_TYPE: Int = 1
        const val FOLDER_TYPE: Int = 0
    }
}
