/*
 * Keeps only the current title's id per instance, while titles and panels live in ConfigMaps held
 * by the companion and shared by every UiState; getTitle resolves that id against the shared map
 * each time it is called.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.linker.ConfigMap
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.model.data.TitleData

class UiState : ImglyState() {

  private var titleId: String? = null

  /**
   * putPanel and putTitle return the map through apply, so registrations can be chained.
   */
  companion object Accessor {
    private var titleMap = ConfigMap(TitleData::class.java)
    private var panelMap = ConfigMap(PanelData::class.java)

    @JvmStatic
    fun putPanel(panel: PanelData) = panelMap.apply { add(panel) }

    @JvmStatic
    fun putTitle(title: TitleData) = titleMap.apply { add(title) }

    fun findPanel(id: String) = panelMap.get(id)
  }

  fun setMenuState(menuState: UiStateMenu) {
    titleId = menuState.titleData.id
  }

  fun getTitle(): TitleData? {
    val id = titleId
    return if (id == null) null else titleMap.get(id)
  }

}
