/*
 * Common marker type for the rank list's item classes, such as RankOther.
 */
package com.welretra.radella.ui.payment

interface RankItem
