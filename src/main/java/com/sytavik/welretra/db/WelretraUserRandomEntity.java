/*
 * Room table holding only the base user columns, keyed by userid.
 */
package com.sytavik.welretra.db;

import androidx.room.Entity;

@Entity
public class WelretraUserRandomEntity extends WelretraUserBaseEntity {
}
