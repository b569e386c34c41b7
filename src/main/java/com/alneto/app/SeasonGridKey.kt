/*
 * Turns a per-item key function into an index-based key lookup over items. The index must be in
 * range.
 */
package com.alneto.app

internal class SeasonGridKey(private val key: (SeasonItem) -> Any, private val items: List<SeasonItem>) : (Int) -> Any {

                override fun invoke(index: Int): Any =
                    key(
                        items[index],
                    )
            }
