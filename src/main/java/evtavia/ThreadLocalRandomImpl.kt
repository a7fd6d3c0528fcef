/*
 * Adapts Kotlin's Random to the calling thread's ThreadLocalRandom, which is fetched on every call
 * so threads never share a generator.
 */
package evtavia

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random

class ThreadLocalRandomImpl : Random() {
  /**
   * For bitCount 0, the JVM treats a shift by 32 as a shift by 0, so the sign mask in nextBits is
   * what clears the result.
   */
  fun getImpl(): java.util.Random = ThreadLocalRandom.current()

  // The upper bitCount bits of one nextInt (0 when bitCount is 0).
  override fun nextBits(bitCount: Int): Int = getImpl().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

  override fun nextDouble(until: Double): Double = ThreadLocalRandom.current().nextDouble(until)

  override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

  override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)

  override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)
}
