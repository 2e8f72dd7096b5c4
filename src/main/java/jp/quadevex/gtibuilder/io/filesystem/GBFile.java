/*
 * Keeps a project's files as an in-memory tree: a node is a directory when it has a children
 * vector, and it exists only while it is in the tree or is the root. getGBFile walks a path down
 * from the project root and returns the node found there, or else a new detached node that
 * remembers its parent's path. create, delete and setParentFile move nodes into and out of the
 * tree through attach and detach. An attached node has a parent and no parentPath, and a detached
 * one keeps its former parent's path.
 */
package jp.quadevex.gtibuilder.io.filesystem;

import java.util.Vector;

import jp.quadevex.gtibuilder.editor.Editor;
import jp.quadevex.gtibuilder.editor.EditorComponent;
import jp.quadevex.gtibuilder.io.FileDataBase;
import jp.quadevex.gtibuilder.io.FileType;
import jp.quadevex.gtibuilder.main.ProjectFile;
import jp.quadevex.gtibuilder.project.EditorUpdataEvent;
import jp.quadevex.gtibuilder.project.Project;
import jp.quadevex.gtibuilder.util.StringArray;
import jp.quadevex.gtibuilder.util.TextBuffer;

/**
 * プロジェクト内のファイルです。ファイルはメモリ上の木に保持され、
 * ProjectWriterによって.gtbに保存されます。
 * パスは"/"で区切られ、プロジェクトのルートから数えます。
 */
public class GBFile {

    /** このファイルを持つプロジェクト。 */
    protected Project project = null;

    /** ファイル名。 */
    private String name = null;

    /** 木の中の親ディレクトリ。木の外にある間はnull。 */
    private GBFile parent = null;

    /** 木の外にある間の親のパス。 */
    private String parentPath = null;

    /** ディレクトリの中身。ファイルの場合はnull。 */
    private Vector children = null;

    private byte[] data = new byte[0];

    private FileType type = null;

    /**
     * True only while the node is in the tree or is the root; markDeleted clears it for a whole
     * subtree.
     */
    private boolean exists = false;

    private boolean opened = false;

    protected GBFile(Project project, String parentPath, String name) {
        this.project = project;
        this.parentPath = parentPath;
        this.name = name;
    }

    /**
     * プロジェクトの中のパスからファイルを取得します。
     * 木にあるファイルは毎回同じオブジェクトを返し、ないものはまだ存在しないファイルを返します。
     * @param path "/"区切りのパス。先頭の"/"と空の部分は無視します。
     * @param project プロジェクト。
     */
    public static GBFile getGBFile(String path, Project project) {
        String[] parts = TextBuffer.cutString(path, "/");
        GBFile current = project.getRoot();
        StringBuffer walked = new StringBuffer();
        String last = null;
        // Each non-empty part except the last is descended into, one step behind: for parts src, a
        // and b.txt, current goes root, src, a, walked becomes "/src/a" and last ends as "b.txt".
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("")) continue;
            if (last != null) {
                walked.append('/').append(last);
                // Once an intermediate directory is missing, current stays null for the rest of
                // the walk, while walked still records the whole parent path.
                current = current == null ? null : current.getChild(last);
            }
            last = parts[i];
        }
        if (last == null) return project.getRoot();
        // A file in the tree comes back as the same object on every call, so callers can compare
        // files by identity.
        if (current != null && current.getChild(last) != null) return current.getChild(last);
        // Otherwise each call returns a fresh detached node, with parent path "/" for a file
        // directly under the root.
        return new GBFile(project, walked.length() == 0 ? "/" : walked.toString(), last);
    }

    /**
     * このファイルと同じプロジェクトのパスからファイルを取得します。
     */
    public GBFile getGBFile(String path) {
        return getGBFile(path, project);
    }

    private GBFile getChild(String childName) {
        if (!isDirectory()) return null;
        for (int i = 0; i < children.size(); i++) {
            if (((GBFile) children.get(i)).getName().equals(childName)) return (GBFile) children.get(i);
        }
        return null;
    }

    public boolean exists() {
        return exists;
    }

    public boolean isFile() {
        return exists && children == null;
    }

    public boolean isDirectory() {
        return exists && children != null;
    }

    /**
     * ファイルを木に加えます。ない親ディレクトリも作ります。
     */
    public boolean createNewFile() {
        return create(false);
    }

    /**
     * ディレクトリを木に加えます。ない親ディレクトリも作ります。
     */
    public boolean mkdir() {
        return create(true);
    }

    private boolean create(boolean directory) {
        if (exists) return false;
        GBFile dir = getGBFile(parentPath);
        // Missing parents are made first by recursion, each mkdir creating its own parent in turn:
        // for /src/a/b.txt in an empty project, /src is added, then /src/a, then the file.
        if (!dir.exists()) dir.mkdir();
        // Fails when the parent path names a file, or when the name is already taken there.
        if (!dir.isDirectory() || dir.getChild(name) != null) return false;
        if (directory) children = new Vector();
        attach(dir);
        return true;
    }

    /**
     * ルートとして、親のないディレクトリにします。
     */
    protected void makeRoot() {
        children = new Vector();
        exists = true;
    }

    private void attach(GBFile dir) {
        parent = dir;
        parentPath = null;
        dir.children.add(this);
        exists = true;
    }

    private void detach() {
        // The parent's path is recorded before unlinking, so getPath still works on the detached
        // node; exists is left to the caller.
        parentPath = parent.getPath();
        parent.children.remove(this);
        parent = null;
    }

    /**
     * ファイルを、ディレクトリなら中身も一緒に、木から取り除きます。
     */
    public boolean delete() {
        if (!exists || parent == null) return false;
        detach();
        markDeleted();
        return true;
    }

    private void markDeleted() {
        exists = false;
        // The children stay in the vector and keep their parent link, so a deleted directory keeps
        // its subtree while every node in it reports not existing.
        if (children != null) {
            for (int i = 0; i < children.size(); i++) ((GBFile) children.get(i)).markDeleted();
        }
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * 設定された種類を、なければ拡張子による種類を返します。
     */
    public FileType getFileType() {
        if (type != null) return type;
        // The extension is the text after the last dot, e.g. "gz" for "a.tar.gz"; with no dot,
        // lastIndexOf gives -1 and the whole name is used.
        return FileDataBase.getWithExtension(name.substring(name.lastIndexOf('.') + 1));
    }

    public void setFileType(FileType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /**
     * 名前を変更します。開いているエディターにはEditorUpdataEventで知らせます。
     * @return 同じディレクトリにその名前があればfalse。
     */
    public boolean setName(String newName) {
        // Only siblings are checked, and only while attached; renaming to the current name also
        // returns false, since getChild finds this file itself.
        if (parent != null && parent.getChild(newName) != null) return false;
        name = newName;
        Editor[] editors = project.getEditors();
        for (int i = 0; i < editors.length; i++) {
            if (editors[i].getFile() == this) {
                editors[i].getEditorComponent().updataEditor(new EditorUpdataEvent(editors[i], name, editors[i].getDirectory()));
            }
        }
        return true;
    }

    public String getPath() {
        String dir = getParent();
        // Avoids a doubled slash under the root: parent "/" and name "a" give "/a", while parent
        // "/src" gives "/src/a".
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }

    public String toString() {
        return getPath();
    }

    /**
     * 親ディレクトリのパスを返します。
     */
    public String getParent() {
        return parent != null ? parent.getPath() : parentPath;
    }

    public GBFile getParentFile() {
        return parent != null ? parent : getGBFile(parentPath);
    }

    /**
     * ファイルを別のディレクトリに移動します。
     * @return 存在するディレクトリでないとき、移動するディレクトリの中にあるとき、名前があるときはfalse。
     */
    public boolean setParentFile(GBFile dir) {
        if (!exists || parent == null || !dir.isDirectory()) return false;
        if (dir == parent) return true;
        // Walks up from the target; if this node is the target or one of its ancestors, the move
        // would put a directory inside itself, e.g. /src into /src/a, so it is refused.
        for (GBFile f = dir; f != null; f = f.parent) {
            if (f == this) return false;
        }
        if (dir.getChild(name) != null) return false;
        detach();
        attach(dir);
        return true;
    }

    public GBFile[] listFile() {
        if (!isDirectory()) return new GBFile[0];
        GBFile[] list = new GBFile[children.size()];
        children.toArray(list);
        return list;
    }

    public void open() {
        opened = true;
    }

    public void close() {
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * このファイルの種類のエディターを作り、このファイルの内容を読み込ませます。
     */
    public EditorComponent getEditorComponent() {
        // The type supplies the editor, which is initialised with this project and file under the
        // ProjectFile keys before readData is handed the bytes.
        EditorComponent ecomp = getFileType().getEditor();
        StringArray infomation = new StringArray();
        infomation.add(ProjectFile.PROJECT, project);
        infomation.add(ProjectFile.GBFILE, this);
        ecomp.init(infomation, getFileType());
        ecomp.readData(data);
        return ecomp;
    }

    /**
     * ドラッグで渡すパスを返します。
     */
    public GBFilePointer getPointer() {
        return new GBFilePointer(getPath());
    }
}
