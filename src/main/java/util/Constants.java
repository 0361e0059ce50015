/*
 * Holds the shared string keys, identifiers and fixed display text used across the app, with one
 * array of greeting questions. Nothing here runs logic; callers read the fields directly.
 */
package util;

/**
 * App-wide keys and identifiers.
 * Every field here is implicitly public static final. The String constants are compile-time
 * constants, so their text is copied into each class that uses them and a change only shows up in
 * classes recompiled afterwards.
 */
public interface Constants {
    // WeChat app id
    String WX_APP_ID = "YOUR_WX_APP_ID";

    String URL = "url";


    // Keys
    String TYPE = "type";
    /**
     * This is the key name, while the six per-feature identifier values further down are what
     * would be stored under a key such as this.
     */
    String KF_ID = "kf_id";

    String IS_SETTING = "is_setting";
    /**
     * Unlike most keys here, this value is uppercase, and string keys are matched
     * case-sensitively, so a lookup with "is_finish" would not find it.
     */
    String IS_FINISH = "IS_FINISH";
    String IS_LOGIN = "is_login";

    String PIC_DATA = "pic_data";

    String POSITION = "position";

    String IS_END = "IS_END";

    /**
     * Six separate identifier values, one per feature. Each is a plain string constant that
     * callers pick by name.
     */
    String Fortune_kf_id = "YOUR_FORTUNE_KF_ID";
    String Dream_kf_id = "YOUR_DREAM_KF_ID";
    String Adven_kf_id = "YOUR_ADVEN_KF_ID";
    String Sand_kf_id = "YOUR_SAND_KF_ID";
    String Heat_kf_id = "YOUR_HEAT_KF_ID";
    String Advice_kf_id = "YOUR_ADVICE_KF_ID";

    // Description of the dream interpretation option
    String DREAM_OPTION = "了解梦境的深层含义，不仅可以揭示我们的潜意识，还可以帮助我们深入了解童年的创伤性经历和潜在动机。在这里，粉贱贱将使用精神分析的方法，帮助您诠释梦境，提供一个探索自我、理解心灵深处欲望与冲突的平台。和粉贱贱一起揭开梦境背后的秘密，发现真实的自己!";

    String Relation_id = "Relation_id";
    String step = "step";
    String thrid_sdk = "为了保障白小喵相关功能实现与安全稳定运行，我们会嵌入业务合作方的软件工具开发包（SDK）或其他类似的应用程序。我们会对业务合作方获取信息的SDK进行严格的安全监测，令其按照测测隐私政策以及其他任何相关的保密和安全措施来处理个人信息，以保障数据安全。\n" +
            "以下将向您说明白小喵中嵌入的相关第三方SDK或其他类似的应用程序的情况。\n" +
            "\n" +
            "【友盟SDK】\n" +
            "主体公司：友盟同欣（北京）科技有限公司\n" +
            "使用目的：一键分享服务\n" +
            "数据类型：设备信息（IMEI/Mac/Android ID/IDFA/OPENUDID/GUID/SIM\u00a0卡\u00a0IMSI/ICCID/OAID\u00a0）、设备序列号、社交账号公开信息\n" +
            "共享方式：SDK采集\n" +
            "\n" +
            "【支付宝】\n" +
            "主体公司：支付宝（中国）网络技术有限公司\n" +
            "使用目的：在应用内使用支付宝支付\n" +
            "数据类型：姓名、手机号码、支付宝账号、设备型号、操作系统版本、客户端版本、设备信息（SSID/BSSID/Android ID/INEI/INSI/MAC地址/ICCID/硬件序列号）\n" +
            "共享方式：SDK采集\n" +
            "\n" +
            "【微信SDK】\n" +
            "主体公司：深圳市腾讯计算机系统有限公司\n" +
            "使用目的：微信支付\n" +
            "数据类型：设备信息（IDFV/OAID/IMEI/MEID/IMSI/MAC）设备型号、操作系统版本、设备配置、运营商类型、应用信息（应用名、应用版本号）、用户信息\n" +
            "共享方式：SDK采集\n" +
            "\n" +
            "\n";

    // 用户须知
    String user_menu = "1.手机号码、手机验证码\n" +
            "场景/应用功能：账号注册及登陆\n" +
            "收集目的：为您提供注册登陆服务，保障您账号安全\n" +
            "\n" +
            "2.手机号与秘密登陆\n" +
            "场景/应用功能：账号登陆\n" +
            "收集目的：为您提供注册登陆服务，保障您账号安全\n" +
            "\n" +
            "3.设备信息【设备型号、设备名称、SIM卡序列号、设备唯一标识符（IMEI IMSI AndroidID OAID)、操作系统】网络信息、应用程序版本、IP地址、产品版本号、软件操作日志、服务日志信息等日志信息\n" +
            "场景/应用功能：账号安全管理\n" +
            "收集目的：保障您正常使用白小喵的服务，帮助我们改进及优化服务体验并且保障账号安全\n" +
            "\n" +
            "4.出生年月、性别、测试结果\n" +
            "场景/应用功能：测试分析类报告个性化解读功能\n" +
            "收集目的：实现您使用个性化解读功能时，可以根据上述信息实现个性化的解读\n" +
            "\n" +
            "5.对话信息、评价信息、点赞内容\n" +
            "场景/应用功能：聊愈喵（人工智能助手）\n" +
            "收集目的：提升聊愈喵的理解能力、对话能力与回复质量\n" +
            "\n" +
            "6.问题类型、图片、文字信息、反馈历史、联系方式\n" +
            "场景/应用功能：问题反馈\n" +
            "收集目的：实现您使用问题反馈的功能，帮助您解决你在使用App时遇到的问题，优化产品体验\n" +
            "\n" +
            "7.服务信息、订单号、下单时间、交易金额、支付方式、支付账号\n" +
            "场景/应用功能：购买功能\n" +
            "收集目的：实现您在白小喵App内使用购买功能\n" +
            "\n";

    String user_story="user_story";

    /**
     * An array is not a compile-time constant. It is created once when the interface is
     * initialized and shared by all users, and only the reference is final, so writing an element
     * changes it everywhere. It holds 16 entries, so valid indexes run from 0 to 15.
     */
    String[] SayHellos = new String[]{
            "你最近过得怎么样？",
            "最近心情如何呀？",
            "最近工作忙不忙呀？",
            "最近有什么新鲜事吗？",
            "最近家里人都好吗？",
            "最近工作上有什么挑战吗？",
            "最近工作顺心吗？",
            "最近感情生活顺利不？",
            "最近身体感觉如何？",
            "你平时有空都喜欢做些什么？",
            "最近看过什么好电影或者电视剧？",
            "最近出去玩了吗？",
            "有什么好的书推荐吗？",
            "这段时间的天气真是变化多端，你照顾好自己了吗？",
            "最近的饮食和作息都规律吗？",
            "最近睡的怎么样呀？"};

}
