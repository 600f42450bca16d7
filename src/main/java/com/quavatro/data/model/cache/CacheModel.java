/*
 * String key paired with string content; the no-argument constructor leaves both null.
 */
package com.quavatro.data.model.cache;

public class CacheModel {

    public String key;
    public String content;


    public CacheModel() {
    }

    public CacheModel(String key, String content) {
        this.key = key;
        this.content = content;
    }

}
