package com.miberen.mapapp

/**
 * Holds a list of groups and a list of their children.
 *
 */
class GroupedItems(val groups: List<*>, val children: List<*>)
