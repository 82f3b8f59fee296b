/*
 * Holds the callback interfaces that screens use to reach the activity hosting them.
 */
package com.quateno.admin.util;

public interface Interfaces {

    /**
     * Implemented by the activity that hosts a screen, so the screen can set the action bar's title.
     */
    interface changeTitle {
        void setTitle(String title, int leftIcon, int rightIcon);
    }
}
