package com.bralabex.game;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f020000;
        public static final int quitTip_1 = 0x7f020001 ;	//退出游戏提示语句1
        public static final int quitTip_2 = 0x7f020002;	//退出游戏提示语句2
        public static final int quitTip_3 = 0x7f020003;	//退出游戏提示语句3
        public static final int quitTip_4 = 0x7f020004;	//退出游戏提示语句4
    }

    public static final class drawable {
        public static final int huangzuan = 0x7f010000;
        public static final int icon = 0x7f010001;
        public static final int midas_store_custom_skin_cartoon = 0x7f010002;
        public static final int push = 0x7f010003;
        public static final int yuanbao = 0x7f010004;
    }
}
