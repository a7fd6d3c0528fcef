/*
 * Holds one of three unrelated payloads in the same generic fields, chosen by kind. Kind 0 keeps
 * an authority, package, query and certificate lists, used only by toString. Kind 1 keeps HTTP
 * request parts that toBuilder turns back into an OkHttp builder. Kind 2 wraps a circular reveal
 * view: setPosition, setDrawable and setColor fill extra, content and the tint paint, and draw,
 * copyPosition and shouldAnimate read them. Calling a method of another kind fails with
 * ClassCastException.
 */
package overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import com.google.android.material.circularreveal.CircularRevealHelper
import com.google.android.material.circularreveal.CircularRevealWidget
import com.google.android.material.math.MathUtils
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody

class OverlayHolder {
  /**
   * Records which constructor filled the fields; only toString branches on it.
   */
  val kind: Int
  val primary: Any?
  val secondary: Any?
  val tertiary: Any?
  var content: Any? = null
  var extra: Any? = null

  constructor(
    url: HttpUrl,
    method: String,
    headers: Headers,
    body: RequestBody?,
    tags: Map<Class<*>, Any>,
  ) {
    // Kind 1: method in primary, url in secondary, headers in tertiary, body in content, tags map
    // in extra.
    kind = 1
    secondary = url
    primary = method
    tertiary = headers
    content = body
    extra = tags
  }

  constructor(
    authority: String,
    packageName: String,
    query: String?,
    signatures: List<List<ByteArray?>>,
  ) {
    // extra joins the three strings with dashes, and a null query prints as null, e.g. "a-b-null".
    kind = 0
    primary = authority
    secondary = packageName
    tertiary = query
    content = signatures
    extra = "$authority-$packageName-$query"
  }

  /**
   * The delegate must also be a ViewGroup. It is kept in both primary and secondary, and
   * setWillNotDraw(false) lets the group run its own draw.
   */
  constructor(view: CircularRevealHelper.Delegate) {
    kind = 2
    primary = view as ViewGroup
    secondary = view as ViewGroup
    (secondary as View).setWillNotDraw(false)

    Path()
    Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)

    // Starts transparent, so draw paints no tint until setColor gives a visible alpha.
    tertiary = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.TRANSPARENT
    }
  }

  /**
   * The delegate draws first. The whole view is then covered with the tint paint when its alpha is
   * nonzero, whether or not a position is set. The drawable comes last, centered on the reveal
   * center, only when both the drawable and a position are set.
   */
  fun draw(canvas: Canvas) {
    val paint = tertiary as Paint
    val overlay = primary as CircularRevealHelper.Delegate
    val view = secondary as ViewGroup
    val position: CircularRevealWidget.RevealInfo? = extra as CircularRevealWidget.RevealInfo?

    if (position != null && position.radius != Float.MAX_VALUE) {
      overlay.actualDraw(canvas)

      val color = paint.color
      if (Color.alpha(color) != 0) {
        canvas.drawRect(0.0f, 0.0f, view.width.toFloat(), view.height.toFloat(), paint)
      }
    } else {
      overlay.actualDraw(canvas)

      val color = paint.color
      if (Color.alpha(color) != 0) {
        canvas.drawRect(0.0f, 0.0f, view.width.toFloat(), view.height.toFloat(), paint)
      }
    }

    val drawable = content as Drawable?
    val center = extra as CircularRevealWidget.RevealInfo?
    if (drawable == null || center == null) {
      return
    }

    val bounds: Rect = drawable.bounds
    // Example: center (200, 300) with 40x60 bounds translates the canvas by (180, 270).
    val exactCenterX = center.centerX - bounds.width() / 2.0f
    val exactCenterY = center.centerY - bounds.height() / 2.0f

    canvas.translate(exactCenterX, exactCenterY)
    drawable.draw(canvas)
    // Translating back leaves the canvas as it was for any drawing after this.
    canvas.translate(-exactCenterX, -exactCenterY)
  }

  /**
   * Returns a copy so callers cannot alter the stored position. The MAX_VALUE radius marker is
   * replaced with the furthest-corner distance for the current view size.
   */
  fun copyPosition(): CircularRevealWidget.RevealInfo? {
    val position: CircularRevealWidget.RevealInfo? = extra as CircularRevealWidget.RevealInfo?
    if (position == null) {
      return null
    }

    val copy = CircularRevealWidget.RevealInfo(position)
    if (copy.radius == Float.MAX_VALUE) {
      val view = secondary as ViewGroup
      // Example: a 300x400 view with center (0, 0) gives a radius of 500.
      val diagonal = MathUtils.distanceToFurthestCorner(
        copy.centerX,
        copy.centerY,
        0.0f,
        0.0f,
        view.width.toFloat(),
        view.height.toFloat(),
      )
      copy.radius = diagonal
    }

    return copy
  }

  /**
   * True only when the delegate is opaque and either no position is set or its radius is the
   * MAX_VALUE full-cover marker.
   */
  fun shouldAnimate(): Boolean = (primary as CircularRevealHelper.Delegate).actualIsOpaque() &&
    (extra == null || (extra as CircularRevealWidget.RevealInfo).radius == Float.MAX_VALUE)

  /**
   * Rebuilds the request from kind 1 fields: url, method with body, each tag under its class key,
   * then headers, which replace any set before. builder.method throws IllegalArgumentException for
   * method and body pairs OkHttp rejects.
   */
  fun toBuilder(): Request.Builder {
    val builder = Request.Builder()
    builder.url(secondary as HttpUrl)
    builder.method(primary as String, content as RequestBody?)
    @Suppress("UNCHECKED_CAST")
    val tags = extra as Map<Class<*>, Any>
    for ((type, tag) in tags) {
      @Suppress("UNCHECKED_CAST")
      builder.tag(type as Class<in Any>, tag)
    }
    builder.headers(tertiary as Headers)
    return builder
  }

  /**
   * Both setters invalidate the view so the next draw uses the new drawable or tint.
   */
  fun setDrawable(value: Drawable?) {
    content = value
    (secondary as ViewGroup).invalidate()
  }

  fun setColor(color: Int) {
    (tertiary as Paint).color = color
    (secondary as ViewGroup).invalidate()
  }

  /**
   * The caller's instance is never kept; values are copied into the stored position. A radius
   * within 0.0001 of the furthest-corner distance is stored as MAX_VALUE. For example, with 500, a radius of 499.99995
   * becomes MAX_VALUE.
   */
  fun setPosition(value: CircularRevealWidget.RevealInfo?) {
    val view = secondary as ViewGroup
    if (value == null) {
      extra = null
    } else {
      val position: CircularRevealWidget.RevealInfo? = extra as CircularRevealWidget.RevealInfo?

      if (position == null) {
        extra = CircularRevealWidget.RevealInfo(value)
      } else {
        // reuse the existing instance
        position.centerX = value.centerX
        position.centerY = value.centerY
        position.radius = value.radius
      }

      // The diagonal comes from the new center, so the full-cover check holds even when the stored
      // instance is reused.
      val diagonal = MathUtils.distanceToFurthestCorner(value.centerX, value.centerY, 0.0f, 0.0f, view.width.toFloat(), view.height.toFloat())
      if (value.radius + 0.0001f >= diagonal) {
        (extra as CircularRevealWidget.RevealInfo).radius = Float.MAX_VALUE
      }
    }

    // Invalidates on every call, so clearing the position also redraws.
    view.invalidate()
  }

  /**
   * Kind 0 prints the authority, package, query and each certificate set as Base64 strings. Kind 1
   * prints the method and url, adds headers only when any exist and tags only when non-empty.
   * Other kinds fall back to Object.toString.
   */
  override fun toString(): String {
    when (kind) {
      0 -> {
        @Suppress("UNCHECKED_CAST")
        val signatures = content as List<List<ByteArray?>>
        val result = buildString {
          append("FontRequest {")
          append("mProviderAuthority: ")
          append(primary)
          append(", mProviderPackage: ")
          append(secondary)
          append(", mQuery: ")
          append(tertiary)
          append(", mCertificates:")
          signatures.forEach { set: List<ByteArray?> ->
            append(" [")
            for (array: ByteArray? in set) {
              append(" \"")
              // Base64.DEFAULT ends its output with a line break, so each certificate string ends
              // with a newline inside its quotes.
              append(Base64.encodeToString(array, Base64.DEFAULT))
              append("\"")
            }
            append(" ]")
          }
          append("}")
          append("mCertificatesArray: 0")
        }
        return result
      }
      1 -> {
        @Suppress("UNCHECKED_CAST")
        val tags = extra as Map<Class<*>, Any>
        val result = buildString(32) {
          append("Request{method=")
          append(primary)
          append(", url=")
          append(secondary)
          val headers = tertiary as Headers
          if (headers.size != 0) {
            append(", headers=[")
            // Example: headers Accept: text/plain and Host: a print as [Accept:text/plain,
            // Host:a].
            headers.forEachIndexed { index, (name, value) ->
              if (index > 0) {
                append(", ")
              }
              append(name)
              append(':')
              append(value)
            }
            append(']')
          }
          if (tags.isNotEmpty()) {
            append(", tags=")
            append(tags)
          }
          append('}')
        }
        return result
      }
      else -> {
        return super.toString()
      }
    }
  }
}
