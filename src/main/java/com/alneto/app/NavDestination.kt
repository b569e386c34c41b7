/*
 * Fixed set of four navigation destinations, ordered as they are declared.
 */
package com.alneto.app

enum class NavDestination { Home, Discover, Bookmarks, Profile }
