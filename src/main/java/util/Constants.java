package util;

/**
 * App-wide keys and identifiers.
 */
public interface Constants {
    // WeChat app id
    String WX_APP_ID = "YOUR_WX_APP_ID";

    String URL = "url";


    // Keys
    String TYPE = "type";
    String KF_ID = "kf_id";

    String IS_SETTING = "is_setting";
    /**
     * Unlike most keys here, this value is upper-case; string keys match exactly, so read and
     * write it only through this constant.
     */
    String IS_FINISH = "IS_FINISH";
    String IS_LOGIN = "is_login";

    String PIC_DATA = "pic_data";

    String POSITION = "position";

    /**
     * Also upper-case, unlike IS_LOGIN.
     */
    String IS_END = "IS_END";

    String Fortune_kf_id = "YOUR_FORTUNE_KF_ID";
    String Dream_kf_id = "YOUR_DREAM_KF_ID";
    String Adven_kf_id = "YOUR_ADVEN_KF_ID";
    String Sand_kf_id = "YOUR_SAND_KF_ID";
    String Heat_kf_id = "YOUR_HEAT_KF_ID";
    String Advice_kf_id = "YOUR_ADVICE_KF_ID";

    // Description of the dream interpretation option
    String DREAM_OPTION = "了解梦境的深层含义，不仅可以揭示我们的潜意识，还可以帮助我们深入了解童年的创伤性经历和潜在动机。在这里，粉贱贱将使用精神分析的方法，帮助您诠释梦境，提供一个探索自我、理解心灵深处欲望与冲突的平台。和粉贱贱一起揭开梦境背后的秘密，发现真实的自己!";

    String Relation_id = "Relation_id";
}
