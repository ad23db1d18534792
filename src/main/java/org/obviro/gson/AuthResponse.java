/*
 * Reply wrapper holding one Auth result, an Error and an integer success value.
 */
package org.obviro.gson;

public class AuthResponse {
    public Auth results;
    public Error error;
    public int success;
}
