/*
 * Marks one key as done in the shared completion map and swaps that entry's inputs for its label.
 * ProfileFragment then recomputes the button and status text from the updated map.
 */
package app.account

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class ChoiceCompleteAction(
  private val key: String,
  private val container: LinearLayout,
  private val label: TextView,
  private val map: MutableMap<String, Boolean>,
  private val button: Button,
  private val statusView: TextView,
) : () -> Unit {
  override fun invoke() {
    // 완료로 표시하고 입력 요소 두 개를 제거한 뒤 라벨을 보여줌
    map.put(key, true)
    // Both removals use index 1 because the first removal shifts the next child into that slot.
    container.removeViewAt(1)
    container.removeViewAt(1)
    label.visibility = View.VISIBLE
    ProfileFragment.applyButtonState(map, button, statusView)
  }
}
