/*
 * Reply wrapper with a boolean result, an integer success value and an Error.
 */
package org.obviro.gson;

public class FileUploadResponse {
    public boolean results;
    public int success;
    public Error error;
}
