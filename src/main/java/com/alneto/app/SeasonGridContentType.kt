/*
 * Adapts a per-item contentType function to an index-based form by applying it to items[index]. An
 * index outside items throws.
 */
package com.alneto.app

internal class SeasonGridContentType(private val contentType: (SeasonItem) -> Any?, private val items: List<SeasonItem>) : (Int) -> Any? {

                override fun invoke(index: Int): Any? =
                    contentType(
                        items[index],
                    )
            }
