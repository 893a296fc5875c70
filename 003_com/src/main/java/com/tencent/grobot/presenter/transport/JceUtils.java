/*
 * Converts between JCE structs and bytes, always using UTF-8 for strings. Lists are written and
 * read at tag 0, so jceListObj2Bytes and bytes2JceList round-trip a list of one element class. The
 * decoders return null on null input or on any exception. jceObj2Bytes does not catch exceptions.
 */
package com.tencent.grobot.presenter.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.List;

public class JceUtils {

    public static final String ServerEncoding = "utf-8";

    public static List<? extends JceStruct> bytes2JceList(byte[] toBeDecoded, Class<? extends JceStruct> targetClass){

        if (toBeDecoded == null) {
            return null;
        }

        List<? extends JceStruct> request = null;
        try {
            JceInputStream jceInputStream = new JceInputStream(toBeDecoded);
            jceInputStream.setServerEncoding(ServerEncoding);

            // 列表模板，用于指定元素类型
            List<JceStruct> template = new ArrayList<JceStruct>();
            // The one-element template tells the reader which class to build for each list
            // element. The list is read at tag 0 and is not marked required.
            template.add(targetClass.newInstance());
            request = (List<? extends JceStruct>)jceInputStream.read(template,0,false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Builds a new targetClass instance and fills it with readFrom. A decoding error gives null,
     * never a partly filled object.
     */
    public static <T extends  JceStruct> T bytes2JceObj(byte[] toBeDecoded, Class<T> targetClass){

        if (toBeDecoded == null) {
            return null;
        }

        T request = null;
        try {
            request = targetClass.newInstance();
            JceInputStream jceInputStream = new JceInputStream(toBeDecoded);
            jceInputStream.setServerEncoding(ServerEncoding);
            request.readFrom(jceInputStream);
        } catch (Exception e) {
            e.printStackTrace();
            request = null;
        }
        return request;
    }

    /**
     * Deep-copies by writing the struct to bytes and reading them into a new classOfT. Empty
     * output or a failed read gives null.
     */
    public static <T extends JceStruct> T cloneJceObj(JceStruct jceStruct, Class<T> classOfT) {
        T cloneObject = null;
        if (jceStruct == null) {
            return null;
        }
        byte[] data = jceObj2Bytes(jceStruct);
        if (data != null && data.length > 0) {
            try {
                cloneObject = classOfT.newInstance();
                JceInputStream jceInputStream = new JceInputStream(data);
                jceInputStream.setServerEncoding(ServerEncoding);
                cloneObject.readFrom(jceInputStream);
            } catch (Exception e) {
                e.printStackTrace();
                cloneObject = null;
            }
        }
        return cloneObject;
    }

    /**
     * Exceptions from writeTo reach the caller; only null input returns null.
     */
    public static byte[] jceObj2Bytes(JceStruct toBeDecoded){

        if (toBeDecoded == null) {
            return null;
        }

        JceOutputStream encodingOs = new JceOutputStream();
        encodingOs.setServerEncoding(ServerEncoding);
        toBeDecoded.writeTo(encodingOs);
        return encodingOs.toByteArray();
    }

    /**
     * Encodes the whole list as one JCE list at tag 0. Any exception is swallowed and gives null.
     */
    public static byte[] jceListObj2Bytes(List<? extends JceStruct> toBeDecoded){

        try{
            if (toBeDecoded == null) {
                return null;
            }

            JceOutputStream encodingOs = new JceOutputStream();
            encodingOs.setServerEncoding(ServerEncoding);
            encodingOs.write(toBeDecoded,0);
            return encodingOs.toByteArray();
        }
        catch(Exception e){}

        return null;
    }
}
