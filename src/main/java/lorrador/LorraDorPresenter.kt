package lorrador

import com.melmenex.myhealth.models.showboat.ChartReading
import model.EmptyBody

/**
 * The fragment calls attach in onResume and detach in onPause. The other calls come from user input in
 * between.
 */
interface LorraDorPresenter {
    fun attach(view: LorraDorView, chartType: String, reading: ChartReading)
    fun detach()
    fun onValueChanged(value: EmptyBody)
    fun onDeleteClicked()
    fun onSaveClicked()
}
