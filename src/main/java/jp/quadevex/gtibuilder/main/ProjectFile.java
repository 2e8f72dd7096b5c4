package jp.quadevex.gtibuilder.main;

import javax.swing.JMenuItem;

import jp.quadevex.gtibuilder.io.FileType;
import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.project.EditorUpdataListener;

/**
 * ProjectFileはプロジェクトファイルクラス
 */
public interface ProjectFile
{

  /** ファイル名 */
  public static final String NAME = "NAME";

  /** Standard "Directory" attribute. */
  public static final String DIRECTORY = "DIRECTORY";

  /** Standard "Project" attribute. */
  public static final String PROJECT = "PROJECT";

  /** Standard "Editor" */
  public static final String EDITOR = "EDITOR";

  /** Standard "GBFile" */
  public static final String GBFILE = "GBFILE";

  /**
   * 変更イベントリスナを追加します
   *
   * @param listener listener
   */
  public void addEditorUpdataListener(EditorUpdataListener listener);

  /**
   * 変更イベントリスナを削除します
   *
   * @param listener listener
   */
  public void removeEditorUpdataListener(EditorUpdataListener listener);

  /**
   * このファイルのタイプを返します
   *
   * @return このファイルのタイプを返します
   */
  public FileType getFileType();

  /**
   * このファイルのタイプを変更します
   *
   * @return 変更出来たか
   */
  public boolean setFileType(FileType type);

  /**
   * ソースファイルの場合は正規表現による自動構文チェックをするか.
   */
  public boolean isAutoCheckProperty();

  /**
   * ファイルを取得します
   *
   * @return ファイル
   */
  public GBFile getFile();

  /**
   * ファイルを設定します
   */
  public void setFile(GBFile file);

  /**
   * ファイルがEditに関するメニューを必要とするか返します
   *
   * @return 必要としたらtrue
   */
  public boolean usingEditMenu();

  /**
   * ファイルに対するメニューを返します
   *
   * @return ファイルに対するメニュー
   */
  public JMenuItem[] usingMenu();

  /**
   * Edit actions on this file's content. usingEditMenu() reports whether this file needs the Edit
   * menu that offers them.
   */
  public void copy();

  public void cut();

  public void delete();

  public void paste();

  public void undo();

  public void redo();

  /**
   * Marks the current content as saved. isEdited() reports whether the file is in an edited state.
   */
  public void saved();

  /**
   * WindowManager also listens through addEditorUpdataListener, so a frame implementing this
   * interface can rename its Window menu entry.
   */
  public boolean isEdited();

  /**
   * このファイルをコンパイル用にコンパイルしたことを設定します GBFileコンパイルに利用します
   */
  public void compiled();

  /**
   * このファイルがコンパイル用にビルドされたか trueを返す時はコンパイルしてはいけません
   *
   * @return コンパイルしたらtrue
   */
  public boolean isCompiled();

  /**
   * ファイル名を返します
   *
   * @return ファイル名
   */
  public String getFileName();

  /**
   * ファイルのあるディレクトリを先頭の"/"なしで返します 一番上なら""
   *
   * @return "com/foo" のようなディレクトリ
   */
  public String getDirectory();

  /**
   * ファイルの内容を返します
   *
   * @return ファイルの内容
   */
  public byte[] getData();

}
