/*
 * Serializable holder of one project path, so a dragged file can be looked up again by path.
 */
package jp.quadevex.gtibuilder.io.filesystem;

import java.io.Serializable;

/**
 * ドラッグ中のファイルを指すパスです。
 */
public class GBFilePointer implements Serializable {

    private String path = null;

    public GBFilePointer(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
