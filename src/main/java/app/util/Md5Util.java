/*
 * Produces a lowercase hex MD5 digest of the string that NumberFormats.combine builds from a key
 * and content.
 */
package app.util;

import app.ui.NumberFormats;

import java.security.MessageDigest;

public class Md5Util {
    //  保存数字的对应的十六进制字符串的表现形式。
    private static final String[] strDigits ={"0", "1", "2","3", "4", "5", "6",  "7", "8", "9", "a","b", "c", "d", "e", "f"};

    /**
     *  key 和内容 编译 转成 Md5
     */
    public  static  String md5(String key ,String content){
        String head  =  NumberFormats.combine(key, content);
        String decodedString = null;
        try {
            decodedString = new String(head);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset, so the digest depends on it for
            // non-ASCII input.
            byte[] decodedBytes = decodedString.getBytes();
            byte[] digest = md5.digest(decodedBytes);
            decodedString = toHex(digest);
        }
        catch (Exception e) {

        }
        return decodedString;
    }


    private static String toHex( byte[] source ) {

        StringBuffer sb=new StringBuffer();
        for(int i=0;i<source.length;i++){
            int v=source[i] ;
            // Java bytes are signed, so adding 256 maps -128..-1 to 128..255; for example, byte -1
            // becomes 255, giving d1 = 15 and d2 = 15, written as "ff".
            if (v < 0) { v += 256;}
            int d1 = v /16;
            int d2 = v %16;
            sb.append(strDigits[d1]+""+strDigits[d2]);
        }

        return  sb.toString();
    }
}
