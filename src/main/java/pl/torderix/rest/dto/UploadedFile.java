/*
 * Result of a file upload: id, url and an error text that defaults to empty.
 */
package pl.torderix.rest.dto;

import java.io.Serializable;

public class UploadedFile implements Serializable {

    public Long id;
    public String url;
    public String error = "";
}
