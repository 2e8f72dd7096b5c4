/*
 * Colors Java keywords, string literals and comments in a JTextPane by setting character
 * attributes, redone after every insert or removal. Each document event schedules changeDocument
 * on the event thread, which widens the change to whole lines, resets them to normal and passes
 * each line to coloringText. That method splits words, colors strings and line comments, and sends
 * each word to coloring for lookup in the keyword table that init builds once. When a block
 * comment opener is seen or a recorded comment is touched, coloringComment rescans the whole text
 * and rebuilds the comment list. The keyword table and attribute sets are static and shared by all
 * instances.
 */
package jp.quadevex.gtibuilder.editor;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import jp.quadevex.gtibuilder.util.CharArray;
import jp.quadevex.gtibuilder.util.TextBuffer;

/**
 * テキストコンポーネントのための基礎クラスです。<br>
 * Javaのキーワード、文字列、コメントを色づけします。
 *
 *
 */
public class TextColoring implements DocumentListener {
	
	/**
	 * Pane being colored; its text is read again on every pass rather than cached.
	 */
	JTextPane tp = null;

    
    
	private StyledDocument document = null;
	/**
	 * Keyword table shared by all instances: row n holds the keywords of length n, so a word is
	 * compared only with keywords of its own length. init fills it on first use.
	 */
	private static String[][] colorText =  new String[20][20];
    /**
     * Guards init so the table is built once, until reset clears it.
     */
    private static boolean inited = false;
    
    /**
     * Block comment ranges from the last full scan in coloringComment; changeDocument checks them
     * to decide whether an edit touches a comment.
     */
    private List commentDatabase =new Vector();
    
    /**
     * Set during a pass when the changed lines touch a recorded comment or contain a slash
     * followed by an asterisk; it triggers the full comment rescan at the end of changeDocument.
     */
    private boolean commentFound = false;

    
    /**
     * カラーリング設定の準備をします。
     * 
     * @param	tp	　色付を行うJTextPane
     */
	public TextColoring(JTextPane tp) {
		this.tp = tp;
		
		
		
		
		document = this.tp.getStyledDocument();
		document.addDocumentListener(this);
		// The attribute sets are static, so every construction sets the same colors again on the
		// shared sets; normal stays empty, and applying it with replace true clears earlier
		// styling.
		StyleConstants.setItalic(comment,true);
		StyleConstants.setForeground(comment,new Color(150,150,150));
		StyleConstants.setForeground(text,new Color(180,0,0));
		StyleConstants.setBold(javaKey,true);
		StyleConstants.setForeground(javaKey,new Color(0,0,200));
		
		
	}
	

	


    
    
    // DocumentListener のメソッド
    
    /**
     * このハンドラーは何も行いません。
     */
	public void changedUpdate(DocumentEvent e) {}

    /**
     * 対応するDocumentViewの文字を色づけしなおします。<br>
     * このメソッドはイベントディスパッチスレッドで後から実行されます。
     *
     *
     */
	public void insertUpdate(DocumentEvent e) {
        // Coloring runs later on the event thread because a document cannot be changed from inside
        // its own listener notification, and its views are laid out on that thread.
        Runnable t = new Runnable() {
            public void run() {
                changeDocument(e.getOffset(),e.getLength());
            }
		};
        SwingUtilities.invokeLater(t);
	}

    /**
     * 削除時にも対応するDocumentViewの文字を色づけしなおします。<br>
     * このメソッドはイベントディスパッチスレッドで後から実行されます。
     *
     */
	public void removeUpdate(DocumentEvent e) {
        Runnable t = new Runnable() {
            public void run() {
                changeDocument(e.getOffset(),e.getLength());
            }
	 	};
        SwingUtilities.invokeLater(t);
	}
    
    /**
     * 対応するDocumentViewを色づけします。<br>
     * 変更位置を含む行の範囲を求め、行ごとに色づけを行います。
     *
     */
	public void changeDocument(int start,int end) {
		
        // start is the change offset and end its length, as the listeners pass them. The pass
        // widens this to whole lines: the newline at or before start, and the first newline after
        // start plus length. Example: in ab\ncd\nef an insert at 4 of length 1 gives the range 2
        // to 5, which is reset and colored as one segment; since no newline follows 5, the segment
        // from 5 to the end is colored too.
        commentFound = false;
		String text = tp.getText();
		
        // getText can return line ends with carriage returns while document offsets count a line
        // end as one character, so they are removed before any offset is computed.
        text = TextBuffer.replace(text,"\r","");
        
		int findStart = text.lastIndexOf('\n',start);
		int findEnd =   text.indexOf('\n',start+end);
		
		if (findStart	== -1) findStart = 0;
		if (findEnd		== -1) findEnd = text.length();

        // Any recorded block comment that either end of the widened range falls in makes the whole
        // comment scan run again after this pass.
        for (int i = 0,len = commentDatabase.size(); len > i ; i++) {
            Comment c = (Comment)commentDatabase.get(i);
            if (c.isCommentArea(findStart,findEnd)) {
                commentFound = true;
                break;
            }
        }
        
		document.setCharacterAttributes(findStart,findEnd-findStart,normal,true);
        
        // Segments run from one newline to the next, each starting at its newline; a newline is
        // not a letter or digit, so it never joins a word.
        int pt = text.indexOf('\n',findStart + 1);
            
        int before = findStart;
		while (true) {
			if (pt == -1) break;
			if (pt > findEnd) break;
			coloringText(before,pt);
            before = pt;
            pt = text.indexOf('\n',pt + 1);
		}

		// When the text has no newline after the range, the last segment runs to the end of the
		// text.
		if (pt == -1) coloringText(before,text.length());
		// Block comments are applied last so their styling overrides keyword and string colors set
		// on the same lines.
		if (commentFound) coloringComment();
        
    }

    /**
     *	色づけを行います。文字を先頭から解析して単語に区切り、
     *	区切りが見つかったら単語の色の設定を行います。
     *	あわせて引用符、コメントの確認を行い、文字列とコメントの
     *	範囲を色づけします。
     */
	private void coloringText(int start,int end) {
		// Scans one segment with a small state machine: 0 plain, 1 just after one slash, 2 after
		// two slashes (the rest of the segment is a line comment), 3 inside a string literal. Runs
		// of letters and digits form words that go to coloring; any other character ends the
		// current word.
		if (start > end) return;
		CharArray bb = new CharArray();
        
		int vi = 0;
        String sTmp = tp.getText();
		// Offsets count no carriage returns, so they are taken out before the segment is cut.
		String s = TextBuffer.replace(sTmp,"\r","");
        s = s.substring(start,end);
		char[] ca = s.toCharArray();
		Word cs = new Word();
		cs.start = start;
		cs.end = end;
		
		int state = 0;
		// Segment index of the opening quote or first slash; colored ranges start there.
		int commentPointer = 0;

		// Example with start 10 and the segment x = "ab" // c: the quote at index 4 enters state 3
		// and the one at 7 colors document offsets 14 to 17 as a string; the slashes at 9 and 10
		// reach state 2, the loop stops, and offsets 19 to 22 get the comment style.
		while (end - start > vi) {
			if (state > 1) {
				if (state == 2) break;
				if (state == 3) {
					if (ca[vi] == '"') {
						state = 0;
						document.setCharacterAttributes(
                            commentPointer + start,
                            start + vi - (commentPointer + start) + 1,
                            text,true);
					}			
				}								
			}
			else {
				if (!Character.isLetterOrDigit(ca[vi])) {
					if (bb.size() != 0) {
						char[] cTmp = new char[bb.size()];
						for (int i = 0; i < bb.size(); i++) {
							cTmp[i] = bb.getAt(i);
						}
						cs.end = start + vi;
						cs.word = new String(cTmp);
						coloring(cs);
						bb.clear();
						cs = new Word();
						cs.start = start + vi + 1;
						Thread.yield();
					}
					else {
						cs.start = start + vi + 1;
					}
			 		
					// A slash in state 0 records where a possible comment begins; a second slash
					// right after it reaches state 2.
					if (ca[vi] == '/') {
						if (state == 0) {
							commentPointer = vi;
						}
						state++;
					}
					else if (ca[vi] == '"') {
						commentPointer = vi;
						state = 3;
					}
					else if (ca[vi] == '*') {
						// Slash then asterisk only flags a block comment; its coloring is left to
						// coloringComment, which sees the whole text.
						if (state == 1) commentFound = true;
					}
					else {
						// Any other separator cancels a lone slash, as a letter does below.
						if (state == 1) state = 0;
					}
				}
				else {
					bb.add(ca[vi]);
					if (state == 1) state = 0;
				}
			}
			vi++;
		}
		// A line comment or an unclosed string is colored from its start to the segment end;
		// otherwise the last pending word is still colored.
		if (state == 2) {
			document.setCharacterAttributes(
                commentPointer + start,
                end - (commentPointer + start),
                comment,true);
		}
		else if (state == 3) {
			document.setCharacterAttributes(
                commentPointer + start,
                end - (commentPointer + start),
                text,true);
		}
		else {
			if (bb.size() != 0) {
                char[] cTmp = new char[bb.size()];
			    for (int i = 0; i < bb.size(); i++) {
				    cTmp[i] = bb.getAt(i);
			    }
			    cs.end = start + vi;
			    cs.word = new String(cTmp);
			    coloring(cs);	//Word.word算出後色づけに移る
			    bb.clear();
			}
		}
	}

    
	/**
	 * A word of length n is compared only with row n of the keyword table; words longer than 19
	 * characters have no row and are left as they are. Example: int has length 3 and is found in
	 * row 3, so its three characters get the keyword style; any other word is reset to normal.
	 */
	private void coloring(Word cs) {
        init();
        
		int len = cs.end - cs.start;
	 	if (len > 19) return;
		boolean bl = false;
		for (int i = 0; i < colorText[len].length; i++) {
			if (colorText[len][i].equals(cs.word)) {
				bl = true;
				break;
			}
		}
		if (bl)
			document.setCharacterAttributes(cs.start,len,javaKey,true);
		else
			document.setCharacterAttributes(cs.start,len,normal,true);
	}

    /**
     * テキスト全体から複数行コメントを探して色づけし、
     * コメントの範囲を記録しなおします。
     */
	private void coloringComment() {
        commentDatabase = new Vector();
        String text = TextBuffer.replace(tp.getText(),"\r","");
        int end = -1;
        int pt;
        while ((pt = text.indexOf("/*",end + 1)) != -1) {
            int start = pt;
            end = text.indexOf("*/",pt + 1);
            // 閉じられていないコメントはテキストの末尾までとする
            int stop = (end == -1) ? text.length() : end + 2;
            Comment c = new Comment(start,stop);
            document.setCharacterAttributes(start,stop - start,comment,true);
            commentDatabase.add(c);
            if (end == -1) break;
        }
	}

    /**
     * Makes the next coloring call rebuild the shared keyword table.
     */
    public static void reset() {
        inited = false;
    }
    
    
    
    /**
     * Groups the keywords by length, then turns each group into an array of exactly that size, so
     * rows with no keywords become empty arrays. coloring calls this first, because before it runs
     * every row holds twenty null entries.
     */
    private static void init() {
	 
	    if (inited) return;
	 
        Vector[] v = new Vector[20];
        for (int i = 0; i < colorText.length; i++) {
            v[i] = new Vector();
        }
        String[] s = {
            "abstract","boolean","break","byte","case",
            "catch","char","class","const","continue",
            "default","do","double","else","extends",
            "final","finally","float","for","goto",
            "if","implements","import","instanceof","int",
            "interface","long","native","new","package",
            "private","protected","public","return","short",
            "null","static","strictfp","super","switch",
            "synchronized","this","throw","throws","transient",
            "try","volatile","while","void","true",
            "false"
            };
        
        for (int i = 0; i < s.length; i++) {
            v[s[i].length()].add(s[i]);
        }
        for (int i = 0; i < v.length; i++) {
            colorText[i] = new String[v[i].size()];
            for (int i2 = 0; i2 < v[i].size(); i2++) {
                colorText[i][i2] = (String)v[i].get(i2);
            }
        }
        inited = true;
    }
    
    
    
    /**
     * コメント情報を保持するためのクラスです。<br>
     * このクラスはコメントの開始位置と終了位置を保持します。
     * この情報はコメント解析に利用します。
     *
     */
    class Comment {
        private int start = 0;
        private int end = 0;
        
        public Comment(int allocatedStart,int allocatedEnd) {
            start = allocatedStart;
            end = allocatedEnd;
        }
        
        public void setStart(int allocated) {
            start = allocated;
        }
        
        public void setEnd(int allocated) {
            end = allocated;
        }
        
        /**
         * 外部からの指定された文字がコメント中にあるかどうかを判断します。
         *
         */
        public boolean isCommentArea(int from) {
            if (start <= from && end >= from) return true;
            return false;
        }

        /**
         * 外部からの指定された範囲がコメント中にあるかどうかを判断します。
         *
         */
        public boolean isCommentArea(int from,int to) {
            // True when from or to lies between start and end, both bounds included.
            if (start <= from && end >= from) return true;
            if (start <= to && end >= to) return true;
            if (start >= from && end <= from) return true;
            if (start >= to && end <= to) return true;
            return false;
        }
        
        public String toString() {
            return "COMMENT START:"+start+"/END:"+end;
        }
            
    }		  
        
	
	/**
	 * 単語情報を保持するためのクラスです。<br>
	 * このクラスは単語の開始位置と終了位置、そして単語自体を保持します。
	 *
	 */
	
	class Word {
		/**
		 * Document offsets of the word: start inclusive, end exclusive.
		 */
		public int start = 0;
		public int end = 0;
		public String word = new String();
		public Word() {
			
		}
		
		public String toString() {
			return "Start AT:"+start+" / END AT:"+end+" / WORD:\""+word+"\"";
		}
		
	}
	
    
    /**
     * アトリビュート用変数です。
     */
	public static final SimpleAttributeSet 		
		javaKey = new SimpleAttributeSet(),
		comment = new SimpleAttributeSet(),
		text = new SimpleAttributeSet(),
		normal = new SimpleAttributeSet();
		
}
