/*
 * Root directory node: its constructor makes it an existing directory with no parent, and its path
 * is always "/".
 */
package jp.quadevex.gtibuilder.io.filesystem;

import jp.quadevex.gtibuilder.project.Project;

/**
 * プロジェクトの一番上のディレクトリです。常に存在します。
 */
public class Root extends GBFile {

    public Root(Project project) {
        super(project, null, "");
        makeRoot();
    }

    public String getPath() {
        return "/";
    }
}
