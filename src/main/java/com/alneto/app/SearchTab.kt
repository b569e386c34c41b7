/*
 * Enum with exactly two constants, ANIME and MANGA, to choose between.
 */
package com.alneto.app

enum class SearchTab {
    ANIME,
    MANGA
}
