package com.sydato.android.core;

public final class R {

  public static final class style {
    public static final int AppTheme            = 0x7f0b00b2;
  }

  public static final class string {
    public static final int app_name            = 0x7f070331;
  }


  public static final class drawable {
    public static final int ic_launcher                         = 0x7f020289;
  }

}
