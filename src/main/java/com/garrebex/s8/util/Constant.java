package com.garrebex.s8.util;

public class Constant {
    /**
     * Base address of the image server. It is a setting (the system property s8.image_server),
     * pointing at this machine unless it is set.
     */
    static final String IMAGE_SERVER = "s8.image_server";

    public static String getImage(int n) {
        return System.getProperty(IMAGE_SERVER, "http://localhost:8642") + "/" + n + ".jpg";
    }
}
