package com.tencent.qcloud.tim.push;

/**
 * TIMPush 常量
 */
public class TIMPushConstants {

    /**
     * No code shown here reads this value.
     */
    public static final String NOTIFICATION_FROM_ONLINE_MESSAGE = "online_message";

    /**
     * 6 equals 2 | 4, so the mixed scene has both the IM-app and push-app values set.
     */
    public static final int RUNNING_SCENE_UNKNOWN = 0;
    public static final int RUNNING_SCENE_IN_IM_APP = 2;
    public static final int RUNNING_SCENE_IN_PUSH_APP = 4;
    public static final int RUNNING_SCENE_IN_MIXED_APP = 6;

    public static final int PUSH_CHANNEL_TYPE_SPECIFIED_BY_APP = 1; // 应用手动指定使用厂商推送
    public static final int PUSH_CHANNEL_TYPE_BUILT_IN_DEVICE = 2; // 使用设备内置厂商推送
    public static final int PUSH_CHANNEL_TYPE_OTHERS = 3; //其它离线推送
    /**
     * Channel types use 1 to 4, which do not overlap the token types 11 to 14 below.
     */
    public static final int PUSH_CHANNEL_TYPE_TRY_FCM = 4; //尝试使用 FCM 推送

    public static final long PUSH_TOKEN_TYPE_FAILED = 11; // 注册失败
    public static final long PUSH_TOKEN_TYPE_BUILT_IN_DEVICE = 12; // 使用厂商推送
    public static final long PUSH_TOKEN_TYPE_OTHERS = 13; // 其他
    public static final long PUSH_TOKEN_TYPE_FCM_DATA = 14; // FCM 消息

    public static final String CUSTOM_TIMPUSH_CONFIGS = "custom_timpush_configs";

    public static final String CONTEXT = "context";
    public static final String TPUSH_PREFERENCE = "tpush_preference";
    public static final String PREFERENCE_PLATFORM = "preference_platform";

    public static final String TIM_PUSH_SDK_VERSION = "8.8.7357";
    /**
     * Unexplained ability values; keep them exactly as they are.
     */
    public static final long TIM_PUSH_ABILITY = 0x200;
    /**
     * The L suffix is required because 0x1000000000 (2^36) is outside the int range.
     */
    public static final long TIM_PUSH_SDK_ABILITY = 0x1000000000L;

    public static final int PUSH_SDK_TYPE = 1;         // SDK 타입
    public static final long PUSH_SDK_EVENT_INIT = 1;  // 초기화 이벤트
    public static final long PUSH_SDK_EVENT_CHANNEL = 2;   // 채널 이벤트
    /**
     * This sits in the same numbering as the PUSH_SDK_EVENT_* values, so a new event id must not
     * reuse 3.
     */
    public static final long TUIVOIPEXTENSION_PUSH = 3;    // TUI VoIP 확장
    public static final long PUSH_SDK_EVENT_REPORT_INFO = 4;   // 리포트 정보 이벤트

    public static final long PUSH_SDK_EVENT_REPORT_INFO_TYPE = 1;  // 리포트 정보 이벤트 타입
    public static final long PUSH_SDK_EVENT_REPORT_INFO_SUBTYPE = 1;   // 리포트 정보 이벤트 서브타입

    public static final long PUSH_SDK_RUN_ON_NATIVE = 1;   // Native SDK
    public static final long PUSH_SDK_RUN_ON_UNIAPP = 2;   // UniApp
    public static final long PUSH_SDK_RUN_ON_DONUT = 3;    // Donut
    public static final long PUSH_SDK_RUN_ON_FLUTTER = 4;  // Flutter
    public static final long PUSH_SDK_RUN_ON_REACT = 5;    // React Native
    public static final long PUSH_SDK_RUN_ON_UNREAL_ENGINE = 6;    // Unreal Engine (UE)
    public static final long PUSH_SDK_RUN_ON_UNITY = 7;    // Unity

    public static final int PUSH_STATUS_REGISTER_SUCCESS = 0; // 푸시 서비스 등록 성공
    public static final int PUSH_STATUS_REGISTER_FAILED = 1; // 푸시 서비스 등록 실패
    /**
     * Unregistered is -1, so it cannot be confused with success (0) or failure (1).
     */
    public static final int PUSH_STATUS_UNREGISTERED = -1; // 미등록
    //푸시 메시지 이벤트 타입, 0: 클릭, 1: 수신, 2: 온라인 메시지 클릭
    public static final int PUSH_MESSAGE_CLICKED = 0;
    public static final int PUSH_MESSAGE_RECEIVED = 1;
    public static final int PUSH_ONLINE_MESSAGE_CLICKED = 2;

    //오프라인 메시지 리포트 관련 키
    public static final String PUSH_REPORT_PUSH_MESSAGE_DATA = "reportPushMessageData"; //오프라인 메시지 리포트
    /**
     * TIMPushEntry reads "url", "pushId", "time" and "type" as string literals, so renaming a key
     * here means changing it there too.
     */
    public static final String PUSH_REPORT_URL_KEY = "url"; //ReportMessage Url
    public static final String PUSH_REPORT_PUSHID_KEY = "pushId"; //Push Id
    public static final String PUSH_REPORT_TIME_KEY = "time"; //Event Time
    public static final String PUSH_REPORT_EVENT_TYPE_KEY = "type";
    public static final String PUSH_REPORT_EVENT_LIST_KEY = "eventList";

    /**
     * TIMPushEntry returns this code when a service call that needs a param map gets none.
     */
    public static final int ERR_INVALID_PARAM = 800000; //파라미터가 잘못되었습니다.
    public static final int ERR_NOT_LOGINED = 800001; //APP이 로그인되지 않았습니다.
    public static final int ERR_INVALID_SDK_APPID = 800002; // SDKAppID가 올바르지 않습니다.
    public static final int ERR_REGISTER_PUSH_INIT_FAILED = 800003; //Push Registration 초기화 실패
    public static final int ERR_REGISTER_PUSH_CONNECT_FAILED = 800004; //Push Registration 연결 실패
    public static final int ERR_REGISTER_PUSH_FAILED_BUILT_IN_DEVICE = 800005; //디바이스 내장 채널 Push 등록 실패
    public static final int ERR_REGISTER_PUSH_FAILED_TRY_FCM = 800006; //FCM Push 등록 시도 실패
    public static final int ERR_REGISTER_PUSH_FAILED_DETECT_CHANNELS = 800007; //Push 채널 탐지 실패
    public static final int ERR_REGISTER_PUSH_FAILED_TIMEOUT = 800008; //Push 등록 시간 초과
    public static final int ERR_REGISTER_TOKEN_EMPTY = 800009; //Push Registration Token 비어 있음
    public static final int ERR_SET_PUSH_TOKEN_FAILED = 800010;  //Push Token 설정 실패
    public static final int ERR_DISABLE_AUTO_REGISTER_PUSH_FAILED = 800011; //푸시 자동 등록 비활성화 실패
    public static final int ERR_DISABLE_REQUEST_POST_NOTIFICATION_PERMISSION_FAILED = 800012; //알림 권한 요청 비활성화 실패
    public static final int ERR_CREATE_NOTIFICATION_CHANNEL_FAILED = 800013; //알림 채널 생성 실패
    public static final int ERR_SET_PUSH_CONFIG_FAILED = 800014; //푸시 설정 변경 실패
    public static final int ERR_CALL_EXPERIMENTAL_API_FAILED = 800015; //실험적 인터페이스 호출 실패
    public static final int ERR_SET_APP_LANGUAGE_FAILED = 800016; //앱 언어 설정 실패
    /**
     * Error codes run from 800000 to 800017 with no gaps; a new code should take the next value.
     */
    public static final int ERR_HTTPS_REQUEST_FAILED = 800017; // HTTPS 요청 실패
}
