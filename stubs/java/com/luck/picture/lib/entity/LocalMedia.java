// Stand-in for PictureSelector 2.x's LocalMedia (com.luck.picture.lib, not served): one picked picture.
package com.luck.picture.lib.entity;

public class LocalMedia {

    private String path;
    private String compressPath;

    public LocalMedia() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
