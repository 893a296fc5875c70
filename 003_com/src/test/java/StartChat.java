import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.ft.FTMain;
import com.tencent.grobot.AndroidUnityManager;
import com.tencent.grobot.presenter.jce.AnswerComponent;
import com.tencent.grobot.presenter.jce.AnswerItem;
import com.tencent.grobot.server.HelpRobotServer;
import com.tencent.grobot.ui.ChatScreenTest;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 003's start with the help robot open: the game (FTMain) runs, Unity calls ShowNativeView, the robot
 * talks to the server stand-in (given a welcome and a gift here); prints the chat's texts, saves its PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartChat {
    @Test
    public void start() throws Exception {
        AnswerComponent gift = new AnswerComponent();
        gift.ams_id = "ams1";
        gift.package_name = "新手礼包";
        AnswerItem giftItem = new AnswerItem();
        giftItem.tpl_type = 8;
        giftItem.content = new ArrayList<>(Arrays.asList(gift));
        HelpRobotServer server = ChatScreenTest.robotServer(ChatScreenTest.text("你好，我是小悦，有什么可以帮你？"), giftItem);
        FTMain game = Robolectric.buildActivity(FTMain.class).setup().get();
        AndroidUnityManager.ShowNativeView("{\"gameId\":\"1001\",\"openId\":\"o1\",\"roleId\":\"r1\",\"question\":\"怎么领礼包\"}");
        ChatScreenTest.await(() -> ChatScreenTest.chat(game) != null
                && ChatScreenTest.find(ChatScreenTest.chat(game), "答:怎么领礼包") == null
                && ChatScreenTest.find(ChatScreenTest.chat(game), "你好，我是小悦，有什么可以帮你？") != null);
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        View chat = ChatScreenTest.chat(game);
        System.out.println("Help robot open over " + game.getClass().getName() + " (server " + server.url() + "):");
        for (android.widget.TextView t : ChatScreenTest.texts(chat, new ArrayList<>())) {
            System.out.println("  " + t.getClass().getSimpleName() + " \"" + t.getText() + "\"");
        }
        View root = game.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-003-chat.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        AndroidUnityManager.CloseNativeView();
        ShadowLooper.idleMainLooper();
        System.out.println("After CloseNativeView: UnitySendMessage GRobotBridge.OnGRobotClose \""
                + UnityPlayer.lastMessage("GRobotBridge", "OnGRobotClose") + "\"");
        server.stop();
    }
}
