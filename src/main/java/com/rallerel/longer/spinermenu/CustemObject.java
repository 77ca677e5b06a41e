/*
 * Holds one string, initially empty, that toString returns unchanged.
 */
package com.rallerel.longer.spinermenu;

/**
 * 自定义CustemObject
 *
 */
public class CustemObject {
    public String data = "";

    @Override
    public String toString() {
        return data;
    }
}
