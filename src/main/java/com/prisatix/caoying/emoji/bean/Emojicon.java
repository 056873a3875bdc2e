/*
 * A serializable wrapper around one emoji string, made only through fromChars, which passes the
 * chars unchanged to the private constructor.
 */
package com.prisatix.caoying.emoji.bean;

import java.io.Serializable;

public class Emojicon implements Serializable{
    private static final long serialVersionUID = 1L;

    private String emoji;

    public static Emojicon fromChars(String chars){
        return new Emojicon(chars);
    }
    
    private Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
    
    
}
