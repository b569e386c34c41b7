/*
 * Turns a per-item key function into an index-based key lookup over items. The index must be in
 * range.
 */
package com.alneto.app

internal class ScheduleListKey(private val key: (ScheduleItem) -> Any, private val items: List<ScheduleItem>) : (Int) -> Any {

                override fun invoke(index: Int): Any =
                    key(
                        items[index],
                    )
            }
