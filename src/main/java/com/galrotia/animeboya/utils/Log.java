/*
 * Accepts log messages and discards them, since the body is empty.
 */
package com.galrotia.animeboya.utils;

public class Log {

    public static void log(String msg) {

    }

}
