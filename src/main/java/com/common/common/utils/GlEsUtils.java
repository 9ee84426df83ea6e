package com.common.common.utils;

public class GlEsUtils {

    /**
     * Label of an OpenGL ES version given as ConfigurationInfo.reqGlEsVersion (major in the high
     * 16 bits, minor in the low 16 bits), e.g. 0x30002 gives "3.2". Unknown (0) gives "".
     */
    public static String getGlEsType(int glVersion) {
        // Negative values also give "".
        if (glVersion <= 0) {
            return "";
        }
        // e.g. 0x20000 gives "2.0" and 0x30001 gives "3.1".
        return (glVersion >> 16) + "." + (glVersion & 0xffff);
    }
}
