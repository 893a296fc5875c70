/*
 * Stand-in for the JCE (TAF) runtime's reader (com.qq.taf.jce.JceInputStream): reads the TLV format that
 * JceOutputStream writes. A read skips fields up to the asked tag (within the current struct); a missing
 * required tag or a field of another type raises JceDecodeException, a missing optional one returns the
 * given default. Lists and maps are read after a template that holds one prototype element (entry).
 */
package com.qq.taf.jce;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JceInputStream {
    private ByteBuffer bs;
    protected String sServerEncoding = "UTF-8";

    public static class HeadData {
        public byte type;
        public int tag;
    }

    public JceInputStream(byte[] bs) {
        this.bs = ByteBuffer.wrap(bs);
    }

    public JceInputStream(byte[] bs, int pos) {
        this.bs = ByteBuffer.wrap(bs);
        this.bs.position(pos);
    }

    public int setServerEncoding(String se) {
        sServerEncoding = se;
        return 0;
    }

    private static int readHead(HeadData hd, ByteBuffer bb) {
        byte b = bb.get();
        hd.type = (byte) (b & 0x0F);
        hd.tag = (b & 0xF0) >> 4;
        if (hd.tag == 15) {
            hd.tag = bb.get() & 0xFF;
            return 2;
        }
        return 1;
    }

    public void readHead(HeadData hd) {
        readHead(hd, bs);
    }

    private int peakHead(HeadData hd) {
        return readHead(hd, bs.duplicate());
    }

    private void skip(int len) {
        bs.position(bs.position() + len);
    }

    /** Moves to the field with this tag; false if the current struct has none (the stream stays at its end). */
    public boolean skipToTag(int tag) {
        try {
            HeadData hd = new HeadData();
            while (bs.hasRemaining()) {
                int len = peakHead(hd);
                if (hd.type == JceStruct.STRUCT_END) {
                    return false;
                }
                if (tag <= hd.tag) {
                    return tag == hd.tag;
                }
                skip(len);
                skipField(hd.type);
            }
        } catch (RuntimeException e) {
            throw new JceDecodeException("skipToTag error: " + e);
        }
        return false;
    }

    public void skipToStructEnd() {
        HeadData hd = new HeadData();
        do {
            readHead(hd);
            skipField(hd.type);
        } while (hd.type != JceStruct.STRUCT_END);
    }

    private void skipField() {
        HeadData hd = new HeadData();
        readHead(hd);
        skipField(hd.type);
    }

    private void skipField(byte type) {
        switch (type) {
            case JceStruct.BYTE: skip(1); break;
            case JceStruct.SHORT: skip(2); break;
            case JceStruct.INT: skip(4); break;
            case JceStruct.LONG: skip(8); break;
            case JceStruct.FLOAT: skip(4); break;
            case JceStruct.DOUBLE: skip(8); break;
            case JceStruct.STRING1: skip(bs.get() & 0xFF); break;
            case JceStruct.STRING4: skip(bs.getInt()); break;
            case JceStruct.MAP: {
                int size = read(0, 0, true);
                for (int i = 0; i < size * 2; i++) {
                    skipField();
                }
                break;
            }
            case JceStruct.LIST: {
                int size = read(0, 0, true);
                for (int i = 0; i < size; i++) {
                    skipField();
                }
                break;
            }
            case JceStruct.SIMPLE_LIST: {
                HeadData hd = new HeadData();
                readHead(hd);
                if (hd.type != JceStruct.BYTE) {
                    throw new JceDecodeException("skipField with invalid type, type value: " + type + ", " + hd.type);
                }
                skip(read(0, 0, true));
                break;
            }
            case JceStruct.STRUCT_BEGIN: skipToStructEnd(); break;
            case JceStruct.STRUCT_END:
            case JceStruct.ZERO_TAG: break;
            default: throw new JceDecodeException("invalid type: " + type);
        }
    }

    private HeadData field(int tag, boolean isRequire) {
        if (skipToTag(tag)) {
            HeadData hd = new HeadData();
            readHead(hd);
            return hd;
        }
        if (isRequire) {
            throw new JceDecodeException("require field not exist, tag: " + tag);
        }
        return null;
    }

    private static JceDecodeException typeMismatch(String what, HeadData hd) {
        return new JceDecodeException("type mismatch reading " + what + ", tag: " + hd.tag + ", type: " + hd.type);
    }

    public boolean read(boolean b, int tag, boolean isRequire) {
        return read((byte) (b ? 1 : 0), tag, isRequire) != 0;
    }

    public byte read(byte c, int tag, boolean isRequire) {
        HeadData hd = field(tag, isRequire);
        if (hd == null) return c;
        switch (hd.type) {
            case JceStruct.ZERO_TAG: return 0;
            case JceStruct.BYTE: return bs.get();
            default: throw typeMismatch("byte", hd);
        }
    }

    public short read(short n, int tag, boolean isRequire) {
        HeadData hd = field(tag, isRequire);
        if (hd == null) return n;
        switch (hd.type) {
            case JceStruct.ZERO_TAG: return 0;
            case JceStruct.BYTE: return bs.get();
            case JceStruct.SHORT: return bs.getShort();
            default: throw typeMismatch("short", hd);
        }
    }

    public int read(int n, int tag, boolean isRequire) {
        HeadData hd = field(tag, isRequire);
        if (hd == null) return n;
        switch (hd.type) {
            case JceStruct.ZERO_TAG: return 0;
            case JceStruct.BYTE: return bs.get();
            case JceStruct.SHORT: return bs.getShort();
            case JceStruct.INT: return bs.getInt();
            default: throw typeMismatch("int", hd);
        }
    }

    public long read(long n, int tag, boolean isRequire) {
        HeadData hd = field(tag, isRequire);
        if (hd == null) return n;
        switch (hd.type) {
            case JceStruct.ZERO_TAG: return 0;
            case JceStruct.BYTE: return bs.get();
            case JceStruct.SHORT: return bs.getShort();
            case JceStruct.INT: return bs.getInt();
            case JceStruct.LONG: return bs.getLong();
            default: throw typeMismatch("long", hd);
        }
    }

    public float read(float n, int tag, boolean isRequire) {
        HeadData hd = field(tag, isRequire);
        if (hd == null) return n;
        switch (hd.type) {
            case JceStruct.ZERO_TAG: return 0;
            case JceStruct.FLOAT: return bs.getFloat();
            default: throw typeMismatch("float", hd);
        }
    }

    public double read(double n, int tag, boolean isRequire) {
        HeadData hd = field(tag, isRequire);
        if (hd == null) return n;
        switch (hd.type) {
            case JceStruct.ZERO_TAG: return 0;
            case JceStruct.FLOAT: return bs.getFloat();
            case JceStruct.DOUBLE: return bs.getDouble();
            default: throw typeMismatch("double", hd);
        }
    }

    public String readString(int tag, boolean isRequire) {
        HeadData hd = field(tag, isRequire);
        if (hd == null) return null;
        int len;
        switch (hd.type) {
            case JceStruct.STRING1: len = bs.get() & 0xFF; break;
            case JceStruct.STRING4: len = bs.getInt(); break;
            default: throw typeMismatch("string", hd);
        }
        if (len < 0 || len > bs.remaining()) {
            throw new JceDecodeException("string too long: " + len);
        }
        byte[] by = new byte[len];
        bs.get(by);
        return new String(by, Charset.forName(sServerEncoding));
    }

    public String read(String s, int tag, boolean isRequire) {
        String r = readString(tag, isRequire);
        return r == null ? s : r;
    }

    public byte[] read(byte[] l, int tag, boolean isRequire) {
        HeadData hd = field(tag, isRequire);
        if (hd == null) return null;
        switch (hd.type) {
            case JceStruct.SIMPLE_LIST: {
                HeadData hh = new HeadData();
                readHead(hh);
                if (hh.type != JceStruct.BYTE) {
                    throw typeMismatch("byte[] element", hh);
                }
                int size = read(0, 0, true);
                if (size < 0 || size > bs.remaining()) {
                    throw new JceDecodeException("invalid size, tag: " + tag + ", size: " + size);
                }
                byte[] out = new byte[size];
                bs.get(out);
                return out;
            }
            case JceStruct.LIST: {
                int size = read(0, 0, true);
                byte[] out = new byte[size];
                for (int i = 0; i < size; i++) {
                    out[i] = read(out[0], 0, true);
                }
                return out;
            }
            default: throw typeMismatch("byte[]", hd);
        }
    }

    public JceStruct read(JceStruct o, int tag, boolean isRequire) {
        HeadData hd = field(tag, isRequire);
        if (hd == null) return null;
        if (hd.type != JceStruct.STRUCT_BEGIN) {
            throw typeMismatch("struct", hd);
        }
        JceStruct ref;
        try {
            ref = o.getClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new JceDecodeException("cannot create " + o.getClass().getName() + ": " + e);
        }
        ref.readFrom(this);
        skipToStructEnd();
        return ref;
    }

    private <T> List<T> readList(List<T> template, int tag, boolean isRequire) {
        HeadData hd = field(tag, isRequire);
        if (hd == null) return null;
        if (hd.type != JceStruct.LIST) {
            throw typeMismatch("list", hd);
        }
        int size = read(0, 0, true);
        if (size < 0) {
            throw new JceDecodeException("size invalid: " + size);
        }
        if (template.isEmpty()) {
            if (size == 0) {
                return new ArrayList<T>();
            }
            throw new JceDecodeException("list template has no element, tag: " + tag);
        }
        T proto = template.get(0);
        ArrayList<T> list = new ArrayList<T>(size);
        for (int i = 0; i < size; i++) {
            list.add((T) read(proto, 0, true));
        }
        return list;
    }

    private <K, V> Map<K, V> readMap(Map<K, V> template, int tag, boolean isRequire) {
        HeadData hd = field(tag, isRequire);
        if (hd == null) return null;
        if (hd.type != JceStruct.MAP) {
            throw typeMismatch("map", hd);
        }
        int size = read(0, 0, true);
        HashMap<K, V> m = new HashMap<K, V>();
        if (size > 0) {
            if (template.isEmpty()) {
                throw new JceDecodeException("map template has no entry, tag: " + tag);
            }
            Map.Entry<K, V> en = template.entrySet().iterator().next();
            for (int i = 0; i < size; i++) {
                K k = (K) read(en.getKey(), 0, true);
                V v = (V) read(en.getValue(), 1, true);
                m.put(k, v);
            }
        }
        return m;
    }

    /** Reads a field of the template's type: a boxed primitive, String, byte[], JceStruct, List or Map. */
    public <T> Object read(T o, int tag, boolean isRequire) {
        if (o instanceof Byte) {
            return read((byte) 0, tag, isRequire);
        } else if (o instanceof Boolean) {
            return read(false, tag, isRequire);
        } else if (o instanceof Short) {
            return read((short) 0, tag, isRequire);
        } else if (o instanceof Integer) {
            return read(0, tag, isRequire);
        } else if (o instanceof Long) {
            return read(0L, tag, isRequire);
        } else if (o instanceof Float) {
            return read(0f, tag, isRequire);
        } else if (o instanceof Double) {
            return read(0d, tag, isRequire);
        } else if (o instanceof String) {
            return readString(tag, isRequire);
        } else if (o instanceof byte[]) {
            return read((byte[]) o, tag, isRequire);
        } else if (o instanceof JceStruct) {
            return read((JceStruct) o, tag, isRequire);
        } else if (o instanceof List) {
            return readList((List<?>) o, tag, isRequire);
        } else if (o instanceof Map) {
            return readMap((Map<?, ?>) o, tag, isRequire);
        } else if (o != null && o.getClass().isArray()) {
            List<Object> proto = new ArrayList<Object>();
            if (Array.getLength(o) > 0) {
                proto.add(Array.get(o, 0));
            }
            List<Object> l = readList(proto, tag, isRequire);
            if (l == null) return null;
            Object arr = Array.newInstance(o.getClass().getComponentType(), l.size());
            for (int i = 0; i < l.size(); i++) {
                Array.set(arr, i, l.get(i));
            }
            return arr;
        }
        throw new JceDecodeException("read object error: unsupport type " + (o == null ? "null" : o.getClass()));
    }
}
