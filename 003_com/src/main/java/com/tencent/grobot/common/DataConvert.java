package com.tencent.grobot.common;

import android.text.TextUtils;

import com.tencent.grobot.presenter.jce.TplType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据转换工具
 */
public class DataConvert {

    private static final TplType[] TPL_TYPES = {TplType.Text, TplType.Image, TplType.Video, TplType.Tip,
            TplType.Tool, TplType.Container, TplType.HotQuestion};

    /** 非数字返回0 */
    public static int stringToInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 组件内容类型名（如"Image"）转为模板类型值，未知类型返回0 */
    public static int stringContentTypeToInt(String contentType) {
        if (!TextUtils.isEmpty(contentType)) {
            for (TplType type : TPL_TYPES) {
                if (type.toString().equalsIgnoreCase(contentType)) {
                    return type.value();
                }
            }
        }
        return 0;
    }

    /** 毫秒时间转为字符串 */
    public static String getDateToString(long milliseconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(milliseconds));
    }

    public static boolean isToday(long milliseconds) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(milliseconds);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /** 读取json对象中key对应的字符串数组，失败返回null */
    public static List<String> getListFromJson(String key, String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONArray array = new JSONObject(json).getJSONArray(key);
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] objectToBytes(Object obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object bytesToObject(byte[] bytes) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
