/*
 * Holds two identical lookup tables that map each Status constant's ordinal to a small case
 * number: LOADING to 1, SUCCESS to 2 and ERROR to 3. Any other Status entry keeps the array
 * default of 0.
 */
package com.welretra.radella.ui.setting;

import com.sytavik.welretra.model.Status;

public final class StatusSwitchMap {
  public static final int[] $SwitchMap$com$mena$welretra$model$Status = new int[Status.values().length];
  public static final int[] $SwitchMap$com$mena$welretra$model$Status$;

  static {
    $SwitchMap$com$mena$welretra$model$Status[Status.LOADING.ordinal()] = 1;
    $SwitchMap$com$mena$welretra$model$Status[Status.SUCCESS.ordinal()] = 2;
    $SwitchMap$com$mena$welretra$model$Status[Status.ERROR.ordinal()] = 3;
    // The second array is created here because it is declared final without an initializer.
    $SwitchMap$com$mena$welretra$model$Status$ = new int[Status.values().length];
    $SwitchMap$com$mena$welretra$model$Status$[Status.LOADING.ordinal()] = 1;
    $SwitchMap$com$mena$welretra$model$Status$[Status.SUCCESS.ordinal()] = 2;
    $SwitchMap$com$mena$welretra$model$Status$[Status.ERROR.ordinal()] = 3;
  }
}
