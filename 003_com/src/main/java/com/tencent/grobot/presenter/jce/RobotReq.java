/*
 * Encodes a question sent to the robot along with the asker's identity and game context: account
 * ids, app, channel, game, system, platform, area, partition and role, plus the question text or
 * id and the robot and shortcut types. Tags 1 to 14 are written without null checks and read as
 * required. acc_type and source, at tags 15 and 16, are optional on both sides. A sender must
 * therefore fill every field up to shortcut_type, and readFrom demands each of tags 1 to 14 from
 * the stream.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RobotReq extends JceStruct {

    public String uin = "";

    public String openid = "";

    public String appid = "";

    public String channel = "";

    public String game_id = "";

    public int system_id = 0;
    /**
     * platform
     */
    public int plat_id = 0;
    /**
     * 区服
     */
    public int area_id = 0;
    /**
     * 小区
     */
    public String partition_id = "";
    /**
     * 角色
     */
    public String role_id = "";

    public String question = "";

    public String question_id = "";

    public int robot_type = 0;

    public int shortcut_type = 0;

    public String acc_type = "";

    public String source = "";

    public RobotReq() {
    }

    /**
     * Takes all sixteen fields in tag order and stores each argument as given. Passing null for
     * any string before acc_type leaves a field that writeTo writes without a check.
     */
    public RobotReq(String uin, String openid, String appid, String channel, String game_id, int system_id,
            int plat_id, int area_id, String partition_id, String role_id, String question,
            String question_id, int robot_type, int shortcut_type, String acc_type, String source) {
        this.uin = uin;
        this.openid = openid;
        this.appid = appid;
        this.channel = channel;
        this.game_id = game_id;
        this.system_id = system_id;
        this.plat_id = plat_id;
        this.area_id = area_id;
        this.partition_id = partition_id;
        this.role_id = role_id;
        this.question = question;
        this.question_id = question_id;
        this.robot_type = robot_type;
        this.shortcut_type = shortcut_type;
        this.acc_type = acc_type;
        this.source = source;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(uin, 1);
        _os.write(openid, 2);
        _os.write(appid, 3);
        _os.write(channel, 4);
        _os.write(game_id, 5);
        _os.write(system_id, 6);
        _os.write(plat_id, 7);
        _os.write(area_id, 8);
        _os.write(partition_id, 9);
        _os.write(role_id, 10);
        _os.write(question, 11);
        _os.write(question_id, 12);
        _os.write(robot_type, 13);
        _os.write(shortcut_type, 14);
        // Only the last two fields get null checks, matching their optional reads in readFrom.
        if (null != this.acc_type) {
            _os.write(this.acc_type, 15);
        }
        if (null != this.source) {
            _os.write(this.source, 16);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.uin = _is.readString(1, true);
        this.openid = _is.readString(2, true);
        this.appid = _is.readString(3, true);
        this.channel = _is.readString(4, true);
        this.game_id = _is.readString(5, true);
        this.system_id = (int) _is.read(this.system_id, 6, true);
        this.plat_id = (int) _is.read(this.plat_id, 7, true);
        this.area_id = (int) _is.read(this.area_id, 8, true);
        this.partition_id = _is.readString(9, true);
        this.role_id = _is.readString(10, true);
        this.question = _is.readString(11, true);
        this.question_id = _is.readString(12, true);
        this.robot_type = (int) _is.read(this.robot_type, 13, true);
        this.shortcut_type = (int) _is.read(this.shortcut_type, 14, true);
        // The two optional strings come last and are read with the required flag off, so a message
        // lacking tags 15 and 16 still decodes.
        this.acc_type = _is.readString(15, false);
        this.source = _is.readString(16, false);
    }
}
