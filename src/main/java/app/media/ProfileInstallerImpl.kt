/*
 * Gathers several unrelated callbacks and helpers on one class. As a Glide pool factory it hands
 * out new empty ArrayLists, and as a Glide DiskCache it stores nothing. As an Apache
 * SchemeSocketFactory it opens plain sockets with timeouts read from HttpParams. It also logs
 * ProfileInstaller results, pads a view by its system window insets and feeds a ByteBuffer to
 * media readers. The companion holds a lazily created shared instance and static helpers that pack
 * or unpack sample code bytes and insert or strip a 7-byte header inside a buffer.
 */
package app.media

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.media.MediaDataSource
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.util.Log
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.profileinstaller.ProfileInstaller
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.util.pool.FactoryPools
import com.google.android.material.internal.ViewUtils
import com.elvalio.itelmobiledialer.protocol.builder.BufferWriter
import okio.Buffer
import okio.Path
import okio.Path.Companion.toPath
import org.apache.http.conn.ConnectTimeoutException
import org.apache.http.conn.scheme.SchemeSocketFactory
import org.apache.http.params.HttpParams
import org.apache.http.util.Args
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.ByteBuffer

open class ProfileInstallerImpl :
  FactoryPools.Factory<Any?>,
  ProfileInstaller.DiagnosticsCallback,
  SchemeSocketFactory,
  ViewUtils.OnApplyWindowInsetsListener,
  DiskCache {

  fun accepts(sequence: CharSequence?): Boolean = false

  override fun createSocket(params: HttpParams?): Socket = Socket()

  /**
   * Adds the system window insets to initialPadding in place, applies it to the view and returns
   * the insets unchanged. Because initialPadding is mutated, passing the same object twice adds
   * the insets twice. Example: bottom 16 plus a 48 inset gives 64, and in RTL a right inset of 10
   * is added to start.
   */
  override fun onApplyWindowInsets(
    view: View?,
    insets: WindowInsetsCompat?,
    initialPadding: ViewUtils.RelativePadding,
  ): WindowInsetsCompat {
    val bottomPadding = initialPadding.bottom
    initialPadding.bottom = insets!!.systemWindowInsetBottom + bottomPadding

    val direction: Int = view!!.layoutDirection

    // In RTL the left and right insets swap sides.
    val isLayoutRtl = direction == View.LAYOUT_DIRECTION_RTL
    val leftInset = insets.systemWindowInsetLeft
    val rightInset = insets.systemWindowInsetRight
    val paddingStart = initialPadding.start + if (isLayoutRtl) rightInset else leftInset
    initialPadding.start = paddingStart
    val paddingEnd = initialPadding.end + if (isLayoutRtl) leftInset else rightInset
    initialPadding.end = paddingEnd
    initialPadding.applyToView(view)
    return insets
  }

  /**
   * Uses sock when given, otherwise a new Socket, and binds it to local when set before
   * connecting. Both timeouts default to 0, which Socket treats as no limit. A connect timeout is
   * rethrown as ConnectTimeoutException naming the address, and other IOExceptions pass through.
   */
  @Throws(IOException::class)
  override fun connectSocket(
    sock: Socket?,
    remoteAddress: InetSocketAddress?,
    local: InetSocketAddress?,
    params: HttpParams?,
  ): Socket {
    // Throws IllegalArgumentException on null params, so the later !! on params cannot fail.
    Args.notNull(params, "HTTP parameters")

    val result: Socket = sock ?: Socket()
    if (local != null) {
      result.reuseAddress = params!!.getBooleanParameter("http.socket.reuseaddr", false)
      result.bind(local)
    }

    val timeout: Int = params!!.getIntParameter("http.connection.timeout", 0)

    val soTimeout: Int = params.getIntParameter("http.socket.timeout", 0)
    try {
      result.soTimeout = soTimeout
      result.connect(remoteAddress, timeout)
    } catch (ex: SocketTimeoutException) {
      throw ConnectTimeoutException("Connect to $remoteAddress timed out")
    }
    return result
  }

  /**
   * Stores nothing: put ignores the writer, get always returns null, and delete and clear do
   * nothing.
   */
  override fun put(
    key: Key?,
    writer: DiskCache.Writer?,
  ) {}

  override fun get(key: Key?): File? = null

  override fun delete(key: Key?) {}

  override fun clear() {}

  override fun isSecure(socket: Socket?): Boolean = false

  override fun create(): Any? = ArrayList<Any?>()

  fun handle(activity: FragmentActivity?) {}

  fun initializeRetriever(
    mediaMetadataRetriever: MediaMetadataRetriever?,
    obj: Any?,
  ) {
    mediaMetadataRetriever!!.setDataSource(byteBufferSource(obj as ByteBuffer))
  }

  override fun onDiagnosticReceived(code: Int, data: Any?) {
    if (code == ProfileInstaller.DIAGNOSTIC_PROFILE_IS_COMPRESSED) {
      Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }
  }

  /**
   * Grows the data at offset by 7 bytes in place. The first 20 bytes move to offset+4 and the rest
   * move to offset+27. The gaps get two marker bytes, the new length written by
   * BufferWriter.putShort, and the bytes 1, len-17 and 2. This only happens when buf holds more
   * than offset+len+27 bytes; otherwise buf is untouched and len is returned. Example: len 100
   * returns 107, with byte offset+25 set to 83.
   */
  fun insertHeader(
    buf: ByteArray?,
    offset: Int,
    len: Int,
  ): Int {
    var header: ByteArray
    var i: Int = len
    if (buf!!.size > offset + len + 27) {
      // make room for the 7 extra header bytes behind the first 20 bytes
      i = offset + len - 1
      // Copies backwards because source and target overlap; a forward copy would overwrite bytes
      // before moving them.
      while (i >= offset + 20) {
        buf[i + 7] = buf[i]
        --i
      }

      // Saved first because the marker and length overwrite offset to offset+3 before these bytes
      // are copied back.
      header = ByteArray(20)
      i = offset + 19
      var idx: Int = 19
      while (i >= offset) {
        header[idx] = buf[i]
        --i
        --idx
      }

      buf[offset] = 0x20
      buf[offset + 1] = 68

      BufferWriter.putShort(buf, offset + 2, len + 7)
      System.arraycopy(header, 0, buf, offset + 4, 20)

      buf[offset + 24] = 1
      buf[offset + 25] = (len - 17).toByte()
      buf[offset + 26] = 2

      i = len + 7
    }

    return i
  }

  @Throws(IOException::class)
  fun initializeExtractor(
    mediaExtractor: MediaExtractor?,
    obj: Any?,
  ) {
    mediaExtractor!!.setDataSource(byteBufferSource(obj as ByteBuffer))
  }

  // Glide keeps its ByteBuffer data source private, so this copy has its own.
  private fun byteBufferSource(buffer: ByteBuffer): MediaDataSource = object : MediaDataSource() {
    // Reads use absolute positions counted from index 0 and move the shared buffer's position. The
    // result is -1 at or past limit, otherwise up to size bytes. Example: limit 10, position 8 and
    // size 5 read 2 bytes.
    override fun readAt(position: Long, buf: ByteArray, offset: Int, size: Int): Int {
      if (position >= buffer.limit()) return -1
      buffer.position(position.toInt())
      val count = minOf(size, buffer.remaining())
      buffer.get(buf, offset, count)
      return count
    }

    override fun getSize(): Long = buffer.limit().toLong()

    override fun close() {}
  }

  /**
   * Maps the code to its name; a code outside the list, such as 9, logs an empty message. Codes 6,
   * 7 and 8 log at error level with data as the Throwable, so data must then be a Throwable or
   * null.
   */
  override fun onResultReceived(
    resultCode: Int,
    data: Any?,
  ) {
    var resultCodeToString = ""
    when (resultCode) {
      1 -> resultCodeToString = "RESULT_INSTALL_SUCCESS"
      2 -> resultCodeToString = "RESULT_ALREADY_INSTALLED"
      3 -> resultCodeToString = "RESULT_UNSUPPORTED_ART_VERSION"
      4 -> resultCodeToString = "RESULT_NOT_WRITABLE"
      5 -> resultCodeToString = "RESULT_DESIRED_FORMAT_UNSUPPORTED"
      6 -> resultCodeToString = "RESULT_BASELINE_PROFILE_NOT_FOUND"
      7 -> resultCodeToString = "RESULT_IO_EXCEPTION"
      8 -> resultCodeToString = "RESULT_PARSE_EXCEPTION"
      10 -> resultCodeToString = "RESULT_INSTALL_SKIP_FILE_SUCCESS"
      11 -> resultCodeToString = "RESULT_DELETE_SKIP_FILE_SUCCESS"
    }

    if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
      Log.e("ProfileInstaller", resultCodeToString, data as Throwable?)
    } else {
      Log.d("ProfileInstaller", resultCodeToString)
    }
  }

  @Throws(PackageManager.NameNotFoundException::class)
  fun getSignatures(pm: PackageManager, packageName: String): Array<Signature> =
    pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures!!

  companion object {
    private const val BYTES_PER_BLOCK = 80

    @JvmField
    var instance: ProfileInstallerImpl? = null

    @JvmField
    var fallbackInstance: ProfileInstallerImpl? = null

    /**
     * Synchronized so concurrent first calls create a single instance. It reads and writes only
     * instance, which callers can also reassign.
     */
    @JvmStatic
    @Synchronized
    fun getInstance(): ProfileInstallerImpl {
      if (instance == null) {
        instance = ProfileInstallerImpl()
      }
      return instance!!
    }

    /**
     * Expands samplesPerBlock bytes, read from buf starting at index startBits, into samples. Each
     * byte is XORed with 0x55. The low nibble, shifted left by 4, gives the magnitude. When bits 4
     * to 6 hold a nonzero value s, 256 is added and the sum is shifted left by s-1. Bit 7 set
     * keeps the value positive. Example: 0x25 gives 80, then (80+256) shl 1 = 672, then -672.
     */
    @JvmStatic
    fun unpackShorts(startBits: Int, samples: ShortArray, samplesPerBlock: Int, buf: ByteArray?) {
      var j: Int = 0
      var sample: Int = 0

      var byteIdx: Int = startBits
      var magnitude: Int
      while (j < samplesPerBlock) {
        val code = (buf!![byteIdx++].toInt() xor 0x55).toByte()
        magnitude = (code.toInt() and 0xf) shl 4
        val shift = (code.toInt() and 0x70) shr 4
        if (shift > 0) {
          magnitude = magnitude + 256
          magnitude = magnitude shl shift - 1
        }

        if ((code.toInt() and 0x80) > 0) {
          sample = magnitude
        } else {
          sample = -magnitude
        }

        samples[j++] = sample.toShort()
      }
    }

    /**
     * Undoes the layout insertHeader writes. The 20 bytes at offset+4 move back to offset, and the
     * bytes from offset+27 follow them. Copies run forward because data moves left. len must
     * include the 7 added bytes, so 107 returns 100.
     */
    @JvmStatic
    fun compactHeader(buf: ByteArray?, offset: Int, len: Int): Int {
      var i: Int
      i = offset
      while (i < offset + 20) {
        buf!![i] = buf[i + 4]
        ++i
      }

      i = offset + 20
      while (i < offset + len - 7) {
        buf!![i] = buf[i + 7]
        ++i
      }

      return len - 7
    }

    /**
     * Encodes exactly BYTES_PER_BLOCK (80) samples into buf from offset, one byte each, so samples
     * needs at least 80 entries. Zero or positive samples use mask 0xD5; negative ones use 0x55
     * and are negated. nbits counts how many SpeechLevelDetector.bitMasks thresholds the magnitude
     * exceeds and fills bits 4 to 6. The low nibble is (magnitude shr (nbits+3, or 4 when nbits is
     * 0)) and 0x0F.
     */
    @JvmStatic
    fun packSamples(samples: ShortArray, buf: ByteArray?, offset: Int) {
      var mask: Int
      var j: Int = 0
      var magnitude: Int
      var nbits: Int
      var end: Int
      end = offset + BYTES_PER_BLOCK
      var i: Int = offset
      while (i < end) {
        var shift: Int
        magnitude = samples[j++].toInt()
        if (magnitude >= 0) {
          mask = 0xD5
        } else {
          mask = 0x55
          magnitude = -magnitude
        }

        nbits = 0
        while (nbits < 8 && magnitude > SpeechLevelDetector.bitMasks[nbits]) ++nbits

        shift = nbits shl 4
        shift = shift or (magnitude shr (if (nbits > 0) nbits + 3 else 4) and 0x0F)
        // Past the last segment (only -32768) the code clamps to the loudest one.
        buf!![i] = ((if (nbits >= 8) 0x7F else shift) xor mask).toByte()

        ++i
      }
    }

    /**
     * Round-trips the string through an okio Buffer as UTF-8, then parses it as a Path without
     * normalizing, so segments such as .. stay as written.
     */
    @JvmStatic
    fun stringToSource(string: String): Path {
      val source: Buffer = Buffer()
      source.writeUtf8(string)
      return source.readUtf8().toPath(false)
    }
  }
}
