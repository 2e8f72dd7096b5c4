package jp.quadevex.gtibuilder.util;

import java.util.ArrayList;
import java.util.List;

/**
 * テキスト操作をまとめたユーティリティクラスです。
 */
public class TextManager {
  /**
   * 文字列分解します。
   * @param line 文字列
   * @param reg 区切り文字
   * @return 分解した文字列
   */
  public static String[] split(String line, String reg) {
    // A null line, null delimiter or empty delimiter yields null, not an array.
    if(line == null || reg == null || reg.equals(""))
      return null;
    int[] search = search(line, reg);
    int sIdx = 0;
    int lIdx = 0;

    // There is one more piece than matches. No match gives the whole line alone, and adjacent or
    // trailing delimiters give empty strings.
    String[] ret = new String[search.length + 1];

    int i = 0;
    for(int len = search.length; i < len; i++) {
      sIdx = search[i];
      // A piece starts after the whole delimiter before it. A match that overlaps that
      // delimiter gives an empty piece.
      if(i != 0)
        lIdx = search[i - 1] + reg.length();
      else
        lIdx = 0;

      ret[i] = line.substring(Math.min(lIdx, sIdx), sIdx);
    }
    if(i != 0)
      ret[i] = line.substring(search[i - 1] + reg.length(), line.length());
    else
      ret[i] = line;

    return ret;
  }

  /**
   * テキスト検索をします。
   * @param str テキスト
   * @param target 検索文字
   * @return 検索した結果
   */
  public static int[] search(String str, String target) {
    if(str == null || target == null || target.equals(""))
      return null;

    List list = new ArrayList();

    for(int sIdx = 0, maxLen = str.length(); maxLen > sIdx; sIdx++) {
      // Each search restarts one past the previous match start, so overlapping matches all count:
      // "aa" in "aaa" gives 0 and 1.
      sIdx = str.indexOf(target, sIdx);

      if(sIdx == -1)
        break;

      list.add(new Integer(sIdx));
    }

    int[] ret = new int[list.size()];

    for(int i = 0, len = ret.length; len > i; i++)
      ret[i] = ((Integer)list.get(i)).intValue();

    return ret;
  }
}
