package evtavia

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.a_2

/**
 * Each call asks for the calling thread's ThreadLocalRandom, so one instance can serve all
 * threads; the returned Random must not be cached across threads.
 */
class ThreadLocalRandomImpl : a_2(0) {
  override fun getImpl(): Random = ThreadLocalRandom.current()

  override fun nextDouble(until: Double): Double = ThreadLocalRandom.current().nextDouble(until)

  override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

  override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)

  override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)
}
