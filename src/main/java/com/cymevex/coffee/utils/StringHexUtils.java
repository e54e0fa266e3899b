package com.cymevex.coffee.utils;

public class StringHexUtils {

    /**
     * Upper-case hex, two digits a byte, e.g. {0x01, 0x2b} gives "012B".
     */
    public static String Bytes2HexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
