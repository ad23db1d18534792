/*
 * Plain record of a client IP, username, integer mode and access token.
 */
package org.obviro.gson;

public class Auth {
    public String clientIp;
    public String username;
    public int mode;
    public String accessToken;
}
