/*
 * Translates the ad-type and ad-network codes reported by the ad SDK into the code sets written to
 * analytics. Both tables are String constants, and both methods switch on them, so inputs must
 * match exactly. Any unlisted value falls to a catch-all code. TorneRelHelper turns network ids and
 * type numbers into strings with String.valueOf and passes them through these methods.
 */
package com.zendarex.game;

public class ADs {
    /**
     * Input ad-type codes as received; there are no entries for 5 or 6, so those values reach the
     * default branch.
     */
    static final String TYPE_UNKNOWN = "0";
    static final String TYPE_BANNER = "1";
    static final String TYPE_INTERSTITIAL = "2";
    static final String TYPE_NATIVE = "3";
    static final String TYPE_REWARD = "4";
    static final String TYPE_SPLASH = "7";
    static final String TYPE_FEED_LIST = "8";

    /**
     * Input network ids matched by transSdkName; "0" has no case of its own, so it lands in the
     * default branch like any unlisted id.
     */
    static final String AD_SDK_UNKNOWN = "0";
    static final String AD_SDK_ADCOLONY = "1";
    static final String AD_SDK_ADMOB = "2";
    static final String AD_SDK_APPLOVIN = "3";
    static final String AD_SDK_CHARTBOOST = "4";
    static final String AD_SDK_FACEBOOK = "5";
    static final String AD_SDK_IRON_SOURCE = "6";
    static final String AD_SDK_MOPUB = "7";
    static final String AD_SDK_UNITY = "8";
    static final String AD_SDK_DSPMOB = "9";
    static final String AD_SDK_FYBER = "10";
    static final String AD_SDK_INMOBI = "11";
    static final String AD_SDK_VUNGLE = "12";
    static final String AD_SDK_DFP = "13";
    static final String AD_SDK_CREATIVE = "14";
    static final String AD_SDK_DAP = "15";
    static final String AD_SDK_BAIDU = "16";
    static final String AD_SDK_DISPLAYIO = "17";
    static final String AD_SDK_TOUTIAO = "18";
    static final String AD_SDK_GDT = "19";
    static final String AD_SDK_AMAZON = "20";
    static final String AD_SDK_FLURRY = "21";
    static final String AD_SDK_TAPJOY = "22";
    static final String AD_SDK_360 = "23";
    static final String AD_SDK_XIAOMI = "24";
    static final String AD_SDK_4399 = "25";
    static final String AD_SDK_OPPO = "26";
    static final String AD_SDK_VIVO = "27";
    static final String AD_SDK_MOBVISTA = "28";
    static final String AD_SDK_NEND = "29";
    static final String AD_SDK_ADGENERATION = "30";
    static final String AD_SDK_MAIO = "31";
    static final String AD_SDK_ALI_GAMES = "32";
    static final String AD_SDK_CRITEO = "33";
    static final String AD_SDK_ZHONGHUI_ADS = "34";
    static final String AD_SDK_TMS = "35";
    static final String AD_SDK_FIVE = "36";
    static final String AD_SDK_KUAI_SHOU = "37";
    static final String AD_SDK_IMOBILE = "38";
    static final String AD_SDK_PANGLE = "39";
    static final String AD_SDK_SIGMOB = "40";
    static final String AD_SDK_PREBID = "41";
    static final String AD_SDK_OUPENG = "42";
    static final String AD_SDK_APPNEXUS = "43";
    static final String AD_SDK_IFLY = "44";
    static final String AD_SDK_TUIA = "45";
    static final String AD_SDK_YOUDAO = "46";
    static final String AD_SDK_APPLOVIN_MAX = "47";
    static final String AD_SDK_MOBRAIN = "48";
    static final String AD_SDK_ALIBC = "49";
    static final String AD_SDK_QTT = "50";
    static final String AD_SDK_LINKAI = "51";
    static final String AD_SDK_JAD = "52";
    static final String AD_SDK_YKY = "53";
    static final String AD_SDK_TopOn = "54";

    /**
     * Output ad-type codes returned by transType. They reuse digits from the input table with
     * other meanings: "4" means reward on input but unknown on output, and "1" means banner on
     * input but interstitial on output. A value is only meaningful together with the table it came
     * from.
     */
    static final String AD_TYPE_UNKNOWN = "4";
    static final String AD_TYPE_BANNER = "0";
    static final String AD_TYPE_INTERSTITIAL = "1";
    static final String AD_TYPE_NATIVE = "3";
    static final String AD_TYPE_REWARD = "2";
    static final String AD_TYPE_SPLASH = "5";
    static final String AD_TYPE_FEED_LIST = "6";

    /**
     * Maps an input type to its output code; for example "2" (interstitial) gives "1" and "7"
     * (splash) gives "5". Unlisted values give "4". A null argument throws NullPointerException
     * because a String switch calls hashCode on it.
     */
    public static String transType(String val) {
        switch (val) {
            case ADs.TYPE_BANNER:
                return ADs.AD_TYPE_BANNER;
            case ADs.TYPE_INTERSTITIAL:
                return ADs.AD_TYPE_INTERSTITIAL;
            case ADs.TYPE_REWARD:
                return ADs.AD_TYPE_REWARD;
            case ADs.TYPE_SPLASH:
                return ADs.AD_TYPE_SPLASH;
            case ADs.TYPE_FEED_LIST:
                return ADs.AD_TYPE_FEED_LIST;
            case ADs.TYPE_NATIVE:
                return ADs.AD_TYPE_NATIVE;
            // The explicit unknown case shares the default branch, so "0", "5" and any other
            // unlisted code all yield AD_TYPE_UNKNOWN.
            case ADs.TYPE_UNKNOWN:
            default:
                return ADs.AD_TYPE_UNKNOWN;
        }
    }

    /**
     * Maps an input network id to an output network code by literal lookup, with no arithmetic
     * relation between them: "1" becomes "9", "2" stays "2", and "47" becomes "5". The output
     * codes are written as literals rather than constants. Every output shown is distinct, so each
     * identifies one network. Adding a network means adding an AD_SDK_ constant and a case here.
     */
    public static String transSdkName(String networkId) {
        switch (networkId) {
            case AD_SDK_ADCOLONY:
                return "9";
            case AD_SDK_ADMOB:
                return "2";
            case AD_SDK_APPLOVIN:
                return "4";
            case AD_SDK_CHARTBOOST:
                return "10";
            case AD_SDK_FACEBOOK:
                return "3";
            case AD_SDK_IRON_SOURCE:
                return "8";
            case AD_SDK_MOPUB:
                return "0";
            case AD_SDK_UNITY:
                return "6";
            case AD_SDK_DSPMOB:
                return "22";
            case AD_SDK_FYBER:
                return "18";
            case AD_SDK_INMOBI:
                return "17";
            case AD_SDK_VUNGLE:
                return "11";
            case AD_SDK_DFP:
                return "1";
            case AD_SDK_CREATIVE:
                return "31";
            case AD_SDK_DAP:
                return "32";
            case AD_SDK_BAIDU:
                return "26";
            case AD_SDK_DISPLAYIO:
                return "12";
            case AD_SDK_TOUTIAO:
                return "19";
            case AD_SDK_GDT:
                return "20";
            case AD_SDK_AMAZON:
                return "33";
            case AD_SDK_FLURRY:
                return "34";
            case AD_SDK_TAPJOY:
                return "35";
            case AD_SDK_360:
                return "24";
            case AD_SDK_XIAOMI:
                return "30";
            case AD_SDK_4399:
                return "25";
            case AD_SDK_OPPO:
                return "28";
            case AD_SDK_VIVO:
                return "29";
            case AD_SDK_MOBVISTA:
                return "27";
            case AD_SDK_NEND:
                return "36";
            case AD_SDK_ADGENERATION:
                return "38";
            case AD_SDK_MAIO:
                return "39";
            case AD_SDK_ALI_GAMES:
                return "40";
            case AD_SDK_CRITEO:
                return "44";
            case AD_SDK_ZHONGHUI_ADS:
                return "45";
            case AD_SDK_TMS:
                return "46";
            case AD_SDK_FIVE:
                return "47";
            case AD_SDK_KUAI_SHOU:
                return "48";
            case AD_SDK_IMOBILE:
                return "51";
            case AD_SDK_PANGLE:
                return "49";
            case AD_SDK_SIGMOB:
                return "52";
            case AD_SDK_PREBID:
                return "53";
            case AD_SDK_OUPENG:
                return "54";
            case AD_SDK_APPNEXUS:
                return "55";
            case AD_SDK_IFLY:
                return "56";
            case AD_SDK_TUIA:
                return "42";
            case AD_SDK_YOUDAO:
                return "57";
            // Output order does not follow input order; APPLOVIN_MAX, late in the input table,
            // maps to the low code "5".
            case AD_SDK_APPLOVIN_MAX:
                return "5";
            case AD_SDK_MOBRAIN:
                return "37";
            case AD_SDK_ALIBC:
                return "58";
            case AD_SDK_QTT:
                return "59";
            case AD_SDK_LINKAI:
                return "60";
            case AD_SDK_JAD:
                return "61";
            case AD_SDK_YKY:
                return "50";
            case ADs.AD_SDK_TopOn:
                return "62";
            // Any id not listed, including "0" and anything beyond "54", returns "99". As with
            // transType, null throws NullPointerException.
            default:
                return "99";
        }
    }
}
