/*
 * Adapts a per-item span function to the (scope, index) form. It looks up items[index] and calls
 * span with the given LazyGridItemSpanScope as receiver, so the span can read grid values from
 * that scope.
 */
package com.alneto.app

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class SeasonGridSpan(private val span: LazyGridItemSpanScope.(SeasonItem) -> GridItemSpan, private val items: List<SeasonItem>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {

                override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
                    scope.span(
                        items[index],
                    )
            }
