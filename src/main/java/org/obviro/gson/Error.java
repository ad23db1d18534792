/*
 * Error detail carried by the reply wrappers: an integer code and a message.
 */
package org.obviro.gson;

public class Error {
    public int code;
    public String message;
}
