package com.dradevel.note;

/**
 * convenience class to enable logging 
 */
public class LogApp {

    public LogApp() {
    }

    /**
     * The body is empty, so every message is dropped, though its argument string is still built.
     */
    public static void d(String tag, String msg){
    }
}
