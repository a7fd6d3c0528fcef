/*
 * Shows or hides the call screen from proximity sensor readings. On each reading it calls
 * Logger.log, then edits the activity window. A first value above 0 clears FLAG_FULLSCREEN and
 * shows the first child of the content frame. Zero, or a null event, sets FLAG_FULLSCREEN and
 * hides that child.
 */
package app.dialer.ui

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.R
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity
import java.util.Objects
import logging.Logger
import logging.LoggerHolder

class ProximityScreenListener(
  val activity: CallFrameGUIActivity,
) : SensorEventListener {
  override fun onAccuracyChanged(
    sensor: Sensor?,
    accuracy: Int,
  ) {
    LoggerHolder.logger
    Objects.toString(sensor)
    Logger.log(arrayOf<Any>())
  }

  override fun onSensorChanged(event: SensorEvent?) {
    LoggerHolder.logger
    event?.sensor?.name
    Logger.log(arrayOf<Any>())

    val window: Window = activity.window
    val params: WindowManager.LayoutParams = activity.window.attributes
    // Throws if the window has no content frame. The child at index 0 is the root of the
    // activity's own layout.
    val content: View = window.decorView.findViewById<View>(R.id.content)!!
    val rootView: View = (content as ViewGroup).getChildAt(0)

    // hide the call screen while something is close to the proximity sensor
    if (event != null && event.values[0] > 0.0) {
      params.flags = params.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
      rootView.visibility = View.VISIBLE
    } else {
      params.flags = params.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
      rootView.visibility = View.INVISIBLE
    }
    // Reassigning the attributes is what applies the changed flags to the window.
    window.attributes = params
  }
}
