package app.zallavik.native1;

public final class R {
  public static final class drawable {
    public static final int ic_stat = 0x7f010000;
  }
  public static final class mipmap {
    public static final int ic_launcher = 0x7f020000;
  }
  public static final class raw {
    public static final int alahly_crest = 0x7f030000;
    public static final int fulltime     = 0x7f030001;
    public static final int goal         = 0x7f030002;
    public static final int halftime     = 0x7f030003;
    public static final int kickoff      = 0x7f030004;
    public static final int loss         = 0x7f030005;
    public static final int red          = 0x7f030006;
    public static final int var          = 0x7f030007;
    public static final int win          = 0x7f030008;
  }
}
