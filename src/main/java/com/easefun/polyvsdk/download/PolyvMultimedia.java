/*
 * Immutable value describing one file to download: its source URL, target directory and file name,
 * plus an optional MIME type.
 */
package com.easefun.polyvsdk.download;

/**
 * 文件下载相关信息 <br>
 */
public class PolyvMultimedia {
    private final String url;
    private final String fileDir;
    private final String fileName;
    private final String mime;

    /**
     * Without a MIME type the field becomes an empty string, not null.
     */
    public PolyvMultimedia(String url, String fileDir, String fileName) {
        this(url, fileDir, fileName, "");
    }

    public PolyvMultimedia(String url, String fileDir, String fileName, String mime) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
        this.mime = mime;
    }

    /**
     * Prints all four fields with their values in single quotes.
     */
    @Override
    public String toString() {
        return "PolyvMultimedia{" +
                "url='" + url + '\'' +
                ", fileDir='" + fileDir + '\'' +
                ", fileName='" + fileName + '\'' +
                ", mime='" + mime + '\'' +
                '}';
    }

    public String getUrl() {
        return url;
    }

    public String getFileDir() {
        return fileDir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMime() {
        return mime;
    }
}
