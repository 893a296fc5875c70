/*
 * Enumeration-style class for template kinds, Text through HotQuestion, each holding an int code
 * and a display name. Every instance stores itself into the static values array at its index. Both
 * convert methods search that array linearly, one by code and one by name.
 */
package com.tencent.grobot.presenter.jce;

import java.io.Serializable;

public final class TplType implements Serializable {

    private int value;
    private String text = new String();

    /**
     * 类型常量
     */
    public static final int _Text = 1;
    public static final int _Image = 2;
    public static final int _Video = 3;
    public static final int _Tip = 4;
    public static final int _Tool = 5;
    public static final int _Container = 6;
    public static final int _HotQuestion = 7;

    // Must be initialized before the instances below, whose constructors register into it
    private static TplType[] values = new TplType[7];

    /**
     * Slot index and code differ by one: Text sits at slot 0 but has code 1, so convert(1) returns
     * Text and convert(0) matches nothing.
     */
    public static final TplType Text = new TplType(0, _Text, "Text");

    public static final TplType Image = new TplType(1, _Image, "Image");

    public static final TplType Video = new TplType(2, _Video, "Video");

    public static final TplType Tip = new TplType(3, _Tip, "Tip");

    /**
     * 功能组件
     */
    public static final TplType Tool = new TplType(4, _Tool, "Tool");

    public static final TplType Container = new TplType(5, _Container, "Container");

    /**
     * 常见问题
     */
    public static final TplType HotQuestion = new TplType(6, _HotQuestion, "HotQuestion");

    /**
     * Returns the first instance whose code matches. With no match, the assert throws only when
     * assertions are enabled; otherwise the method returns null.
     */
    public static TplType convert(int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].value() == value) {
                return values[i];
            }
        }
        assert false;
        return null;
    }

    /**
     * Matches on the display name with case-sensitive String.equals, so convert("Tip") gives Tip
     * while "tip" or null falls through to the null return.
     */
    public static TplType convert(String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].toString().equals(value)) {
                return values[i];
            }
        }
        assert false;
        return null;
    }

    public int value() {
        return value;
    }

    public String toString() {
        return text;
    }

    /**
     * Stores text and code, then places this instance at values[index]; an index outside 0 to 6
     * would throw during class initialization.
     */
    private TplType(int index, int value, String text) {

        this.text = text;
        this.value = value;
        TplType.values[index] = this;
    }

}
