/*
 * Stand-in for the SDK's repackaged Gson (not served): hands on to com.google.gson.Gson.
 */
package com.fenledor.gsonlibrary;

public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
