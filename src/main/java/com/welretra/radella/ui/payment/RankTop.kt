/*
 * Holds the list of users for the top block of a ranking list as one RankItem.
 */
package com.welretra.radella.ui.payment

import com.welretra.radella.ui.home.URankUser

data class RankTop(val users: List<URankUser> = emptyList()) : RankItem
