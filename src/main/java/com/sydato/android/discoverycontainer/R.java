package com.sydato.android.discoverycontainer;

public final class R {
  public static final class layout {
    public static final int merge_camera_preview_view_finder     = 0x7f0300fe;
  }

  public static final class integer {
    public static final int viewfinder_border_length             = 0x7f0a0000;
    public static final int viewfinder_border_width              = 0x7f0a0001;
  }

  public static final class id {
    public static final int camera_preview                       = 0x7f0e02ee;
    public static final int code                                 = 0x7f0e000d;
    public static final int code_description                     = 0x7f0e000e;
    public static final int content                              = 0x7f0e000f;
    public static final int content_overlay                      = 0x7f0e0010;
    public static final int header                               = 0x7f0e001c;
    public static final int header_overlay                       = 0x7f0e001d;
    public static final int input                                = 0x7f0e001f;
    public static final int input_container                      = 0x7f0e0020;
    public static final int input_left                           = 0x7f0e0021;
    public static final int light                                = 0x7f0e0024;
    public static final int logo                                 = 0x7f0e0026;
    public static final int menu                                 = 0x7f0e0028;
    public static final int scan                                 = 0x7f0e003a;
    public static final int scanner                              = 0x7f0e003b;
    public static final int scanner_loading                      = 0x7f0e003c;
    public static final int scanner_overlay                      = 0x7f0e003d;
    public static final int scroll                               = 0x7f0e003e;
    public static final int scroll_overlay                       = 0x7f0e003f;
    public static final int search_results                       = 0x7f0e0044;
    public static final int view_finder_view                     = 0x7f0e02ef;
  }

  public static final class dimen {
    public static final int frame_top_margin                     = 0x7f09010e;
  }

  public static final class color {
    public static final int viewfinder_border                    = 0x7f0d01ac;
    public static final int viewfinder_laser                     = 0x7f0d01ae;
    public static final int viewfinder_mask                      = 0x7f0d01af;
  }
}
