package com.meldetor.groupjump.helpers.filemanager;

/**
 * An uploaded file as the server names it; sent back to the server as Gson JSON, so the field
 * names are part of the request.
 */
public class GJFile {

    private String id;
    private String file;

    /**
     * id has no getter; it is read only when Gson serializes the object.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
