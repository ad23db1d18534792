/*
 * Reply wrapper whose result is a Url holding a link string and an integer offset.
 */
package org.obviro.gson;

public class UrlResponse {
    public Url results;
    public int success;
    public Error error;

    public class Url {
        public String url;
        public int offset;
    }
}
