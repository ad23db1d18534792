/*
 * Reply wrapper holding a list of strings, an integer success value and an Error.
 */
package org.obviro.gson;

import java.util.ArrayList;

public class CreateFolderResponse {
    public ArrayList<String> results;
    public int success;
    public Error error;
}
