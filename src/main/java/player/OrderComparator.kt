/*
 * Sorts mixed values by one of several rules chosen by kind. Kind 0 compares maps by their
 * lowercased "name" entry, and kinds 1 and 2 compare one field of each cast argument. Any other
 * kind orders ListItem values by view presence, then immediacy, then velocity descending, then
 * distance ascending.
 */
package player

import java.util.Comparator
import recycler.ListItem

/**
 * Both arguments are cast to the type that kind expects, so a value of any other type makes
 * compare throw ClassCastException.
 */
class OrderComparator(private val kind: Int) : Comparator<Any> {
    override fun compare(
        a: Any,
        b: Any,
    ): Int {
        when (kind) {
            0 -> {
                // A missing name becomes the string "null", so it sorts as that word rather than
                // failing.
                val first = (a as Map<*, *>)["name"].toString().lowercase()
                val second = (b as Map<*, *>)["name"].toString().lowercase()
                return compareValues(first, second)
            }
            1 -> return compareValues(
                (a as io.sentry.android.replay.m_2).b,
                (b as io.sentry.android.replay.m_2).b,
            )
            2 -> return compareValues(
                (a as io.sentry.rrweb.b_2).c,
                (b as io.sentry.rrweb.b_2).c,
            )
            else -> {
                val first = a as ListItem
                val second = b as ListItem
                val view = first.view
                // Items without a view sort last
                if ((view == null) != (second.view == null)) {
                    return if (view == null) 1 else -1
                }
                // Immediate items sort first
                if (first.immediate != second.immediate) {
                    return if (first.immediate) -1 else 1
                }
                // Subtracting second from first puts faster items first; velocities 5 and 3 give 3
                // - 5 = -2, so the item with velocity 5 comes first.
                val byVelocity = second.velocity - first.velocity
                if (byVelocity != 0) {
                    return byVelocity
                }
                return first.distance - second.distance
            }
        }
    }
}
