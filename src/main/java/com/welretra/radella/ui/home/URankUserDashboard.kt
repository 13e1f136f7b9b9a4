/*
 * Groups two URankUser lists, rcv and snd, each empty by default.
 */
package com.welretra.radella.ui.home

data class URankUserDashboard(val rcv: List<URankUser> = emptyList(), val snd: List<URankUser> = emptyList())
