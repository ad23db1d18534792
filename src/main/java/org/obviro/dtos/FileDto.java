/*
 * Adds nothing to java.io.File. Each constructor forwards to the matching File constructor, so the
 * two-string form joins a parent path and a child path.
 */
package org.obviro.dtos;

import java.io.File;
import java.net.URI;

public class FileDto extends File {

	public FileDto(String filename) {
		super(filename);
	}
	
	public FileDto(File dir, String filename) {
		super(dir, filename);
	}
	
	public FileDto(String filename, String suffix) {
		super(filename, suffix);
	}
	
	public FileDto(URI uri) {
		super(uri);
	}
}
