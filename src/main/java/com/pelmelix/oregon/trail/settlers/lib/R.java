package com.pelmelix.oregon.trail.settlers.lib;

public final class R {
  private R() {}

  public static final class string {
    public static final int default_web_client_id = 0x7f120076;
    public static final int google_api_key = 0x7f1200c5;
    public static final int google_app_id = 0x7f1200c6;
    public static final int project_id = 0x7f120121;

    private string() {}
  }
}
