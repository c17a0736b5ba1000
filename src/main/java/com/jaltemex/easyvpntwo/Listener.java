/*
 * Callback with a single method that receives a server response as a string.
 */
package com.jaltemex.easyvpntwo;

public interface Listener  {
    void server_response (String str);

}
