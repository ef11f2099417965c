/*
 * Holds two base page addresses; callers append a type or a user id as the query value.
 */
package com.valvivel.util;

public class Contant {
    public static String h5_main="http://203.0.113.10/BEE/templates/views/news/cellphone-newsList.html?Type=";
    public static String h5_data="http://203.0.113.10/bee/templates/views/mobile-demo/importmessage.html?userId=";
}
