/*
 * Rank list item holding one user ranked below the top three.
 */
package com.welretra.radella.ui.payment

import com.welretra.radella.ui.home.URankUser

data class RankOther(val user: URankUser) : RankItem
