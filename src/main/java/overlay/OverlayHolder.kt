package overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.media.session.f_2
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.h_2
import java.util.LinkedHashMap
import okhttp3.i_2
import okhttp3.k_2
import okhttp3.l_2
import reveal.AnimatedOverlayView
import reveal.Position

/**
 * Holds one of three unrelated shapes, chosen by kind and fixed per constructor. Every accessor
 * casts the fields for its own kind, so calling one on another kind throws ClassCastException.
 */
class OverlayHolder {
  val kind: Int
  val primary: Any?
  val secondary: Any?
  val tertiary: Any?
  var content: Any? = null
  var extra: Any? = null

  constructor(
    url: l_2,
    method: String,
    headers: k_2,
    body: i_2?,
    tags: Map<Class<*>, Any>,
  ) {
    // Kind 1: method in primary, url in secondary, headers in tertiary, tags map in extra.
    kind = 1
    secondary = url
    primary = method
    tertiary = headers
    extra = tags
  }

  constructor(
    authority: String,
    packageName: String,
    query: String?,
    signatures: List<List<ByteArray?>>,
  ) {
    // Kind 0: the extra key joins the three strings with dashes; a null query appears as "null".
    kind = 0
    primary = authority
    secondary = packageName
    tertiary = query
    content = signatures
    extra = "$authority-$packageName-$query"
  }

  constructor(view: AnimatedOverlayView) {
    // Kind 2: primary and secondary are the same view. setWillNotDraw(false) lets the ViewGroup
    // run its own drawing.
    kind = 2
    primary = view as ViewGroup
    secondary = view as ViewGroup
    (secondary as View).setWillNotDraw(false)

    Path()
    Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)

    // Starts transparent, so draw2 paints no tint until setColor2 gives a visible alpha.
    tertiary = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.TRANSPARENT
    }
  }

  fun draw2(canvas: Canvas) {
    val paint = tertiary as Paint
    val overlay = primary as AnimatedOverlayView
    val view = secondary as ViewGroup
    val position: Position? = extra as Position?

    if (position != null && position.radius != Float.MAX_VALUE) {
      overlay.drawContent(canvas)

      val color = paint.color
      // A fully transparent colour skips the rect draw entirely.
      if (Color.alpha(color) != 0) {
        canvas.drawRect(0.0f, 0.0f, view.width.toFloat(), view.height.toFloat(), paint)
      }
    } else {
      overlay.drawContent(canvas)

      val color = paint.color
      if (Color.alpha(color) != 0) {
        canvas.drawRect(0.0f, 0.0f, view.width.toFloat(), view.height.toFloat(), paint)
      }
    }

    val drawable = content as Drawable?
    val center = extra as Position?
    if (drawable == null || center == null) {
      return
    }

    val bounds: Rect = drawable.bounds
    // Centres the drawable on the position: centre (100, 50) with 40x20 bounds translates to (80,
    // 40).
    val exactCenterX = center.x - bounds.width() / 2.0f
    val exactCenterY = center.y - bounds.height() / 2.0f

    canvas.translate(exactCenterX, exactCenterY)
    drawable.draw(canvas)
    // Undoes the translation so later drawing on this canvas is unshifted.
    canvas.translate(-exactCenterX, -exactCenterY)
  }

  /**
   * Returns a copy so callers cannot alter the stored position. The MAX_VALUE radius marker is
   * replaced with the f_2.f value for the current view size.
   */
  fun copyPosition(): Position? {
    val position: Position? = extra as Position?
    if (position == null) {
      return null
    }

    val copy = Position(position)
    if (copy.radius == Float.MAX_VALUE) {
      val view = secondary as ViewGroup
      val diagonal = f_2.f(
        copy.x,
        copy.y,
        view.width.toFloat(),
        view.height.toFloat(),
      )
      copy.radius = diagonal
    }

    return copy
  }

  /**
   * True only while the view animates and there is no position or its radius holds the MAX_VALUE
   * marker.
   */
  fun shouldAnimate(): Boolean = (primary as AnimatedOverlayView).isAnimating &&
    (extra == null || (extra as Position).radius == Float.MAX_VALUE)

  /**
   * Kind 1 only. The tags go into a fresh LinkedHashMap, so changing the builder leaves this
   * holder's map untouched.
   */
  fun toBuilder(): h_2 {
    val builder = h_2()
    builder.e = LinkedHashMap()
    builder.b = secondary as l_2
    builder.c = primary as String
    @Suppress("UNCHECKED_CAST")
    val tags = extra as Map<Class<*>, Any>
    builder.e = if (tags.isEmpty()) {
      LinkedHashMap()
    } else {
      LinkedHashMap(tags)
    }
    builder.d = (tertiary as k_2).c()
    return builder
  }

  fun setDrawable(value: Drawable?) {
    content = value
    (secondary as ViewGroup).invalidate()
  }

  fun setColor2(color: Int) {
    (tertiary as Paint).color = color
    (secondary as ViewGroup).invalidate()
  }

  /**
   * The caller's instance is never kept; values are copied into the stored position. A radius
   * within 0.0001 of f_2.f is stored as MAX_VALUE. For example, with 500, a radius of 499.99995
   * becomes MAX_VALUE.
   */
  fun setPosition(value: Position?) {
    val view = secondary as ViewGroup
    if (value == null) {
      extra = null
    } else {
      val position: Position? = extra as Position?

      if (position == null) {
        extra = Position(value)
      } else {
        // reuse the existing instance
        position.x = value.x
        position.y = value.y
        position.radius = value.radius
      }

      val diagonal = f_2.f(value.x, value.y, view.width.toFloat(), view.height.toFloat())
      if (value.radius + 0.0001f >= diagonal) {
        (extra as Position).radius = Float.MAX_VALUE
      }
    }

    // Invalidates even when the position is cleared, so the old overlay disappears.
    view.invalidate()
  }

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
              // Base64.DEFAULT wraps lines and ends with a newline, so each quoted certificate
              // contains line breaks.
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
          val headers = tertiary as k_2
          // Empty headers and empty tags are left out of the text entirely.
          if (headers.size != 0) {
            append(", headers=[")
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
