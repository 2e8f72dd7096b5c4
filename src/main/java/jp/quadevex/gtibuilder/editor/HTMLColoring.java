/*
 * Colors HTML in a text pane as it is edited. After each insert or removal, changeDocument
 * restyles only the touched lines. coloringText resets each line to plain, then marks tag names in
 * bold blue and quoted strings in dark red. coloringComment styles every "<!...>" span in grey
 * italic across the whole text and records the spans for the next edit. Tag names come from a
 * static table filled once.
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

public class HTMLColoring implements DocumentListener{

    JTextPane tp = null;
    private StyledDocument document = null;

    /**
     * Row n holds the tag names of length n, so a word is compared only with names of its own
     * length.
     */
    private static String[][] colorText = new String[20][20];
    private static boolean inited = false;

    private List commentDatabase = new Vector();
    private boolean commentFound = false;

    public static final SimpleAttributeSet javaKey = new SimpleAttributeSet();
    public static final SimpleAttributeSet comment = new SimpleAttributeSet();
    public static final SimpleAttributeSet text = new SimpleAttributeSet();
    /**
     * The sets are shared by all instances. normal stays empty, so applying it with replace true
     * clears any styling.
     */
    public static final SimpleAttributeSet normal = new SimpleAttributeSet();

    public HTMLColoring(JTextPane tp) {
	this.tp = tp;	
	document = this.tp.getStyledDocument();
	document.addDocumentListener(this);

	StyleConstants.setItalic(comment,true);
	StyleConstants.setForeground(comment,new Color(150,150,150));
	StyleConstants.setForeground(text,new Color(180,0,0));
	
	StyleConstants.setBold(javaKey,true);
	StyleConstants.setForeground(javaKey,new Color(0,0,200));
    }

    public void changedUpdate(DocumentEvent e) {}
    public void insertUpdate(DocumentEvent e) {
	// A document cannot be restyled from inside its own notification, so the work runs afterwards
	// on the event thread, where its views are laid out.
	SwingUtilities.invokeLater(new Runnable(){
	    public void run(){
		changeDocument(e.getOffset(),e.getLength());
	    }
	});
    }
    public void removeUpdate(DocumentEvent e) {
	SwingUtilities.invokeLater(new Runnable(){
	    public void run(){
		// Removed text is gone from the document, so only the line around the offset is restyled.
		changeDocument(e.getOffset(),0);
	    }
	});
    }

    public void changeDocument(int offset,int length){
	commentFound = false;

	String str = tp.getText();
	str = TextBuffer.replace(str,"\r","");
	
	// Widens the edit to whole lines. With "ab\ncd\nef" and a one-character edit at offset 4, s is
	// 2 and e is 5. The loop colors 2..5 and, because no newline follows, then 5..8 as well.
	int s = str.lastIndexOf('\n',offset);
	int e = str.indexOf('\n',offset+length);
	
	if(s == -1)s = 0;
	if(e == -1)e = str.length();

	// If a stored comment touches the range, the comment pass must run, because the line reset
	// would otherwise leave that span plain.
	for(int i = 0;i < commentDatabase.size();i++){
	    if(((Comment)commentDatabase.get(i)).isCommentArea(s,e)){
		commentFound = true;
		break;
	    }
	}

	document.setCharacterAttributes(s,e - s,normal,true);
	int now = s;int before = s;
	now = str.indexOf('\n',s + 1);
	while(now != -1 && now <= e){
	    coloringText(before,now);
	    before = now;
	    now = str.indexOf('\n',now + 1);
	}
	if(now == -1){
	    coloringText(before,str.length());
	}

	if(commentFound)coloringComment();
    }

    private void coloringText(int s,int e){
	if(s > e)return;
	
	CharArray word = new CharArray();
	int i = 0;
	// Offsets count no carriage returns, so they are taken out before the segment is cut.
	String str = TextBuffer.replace(tp.getText(),"\r","");
	str = str.substring(s,e);
	char[] c = str.toCharArray();
	Word w = new Word();
	w.start = s;w.end = e;
	int mode = 0;//0: plain, 1: after '<', 2: comment, 3: quoted string
	int p = 0;
	while(e - s > i){
	    if(mode > 1){
		if(mode == 2)break;//comments
		// A closing quote styles the string including both quotes. With "x" at segment positions 2
		// to 4, p is 2 and the length is 4 − 2 + 1 = 3.
		if(mode == 3){if(c[i] == '"'){mode = 0;document.setCharacterAttributes(p + s,s + i - (p+s)+ 1,text,true);}}
	    }else{
		// Any character other than a letter or digit ends the current word, which is then looked
		// up, and the next word starts after it.
		if(! Character.isLetterOrDigit(c[i])){
		    if(word.size() != 0){
			char[] re = new char[word.size()];
			for(int g = 0;g < word.size();g++){
			    re[g] = word.getAt(g);
			}
			w.end = s + i;
			w.word = new String(re);
			coloring(w);
			word.clear();
			w = new Word();
			w.start = s + i + 1;//skip the delimiter
			Thread.yield();
		    }else{
			w.start = s + i + 1;//skip the delimiter
		    }
		    // A '<' seen while already after a '<' moves to mode 2, which stops the scan and
		    // styles the rest of the segment from p as a comment.
		    if(c[i] == '<'){
			if(mode == 0)p = i;
			mode++;
		    }else if(c[i] == '"'){
			p = i;
			mode = 3;
		    }else if(c[i] == '!'){
			// "<!" only flags that the comment pass must run, and coloringComment styles the span.
			if(mode == 1)commentFound = true;
		    }else if(mode == 1){
			mode = 0;
		    }
		}else{
		    word.add(c[i]);
		    if(mode == 1)mode = 0;
		}
	    }
	    i++;
	}
	
	// An unclosed quote or comment runs to the end of the segment, and a pending word is looked up
	// as if a delimiter followed.
	if(mode == 2){
	    document.setCharacterAttributes(p + s,e - (p + s),comment,true);
	}else if(mode == 3){
	    document.setCharacterAttributes(p + s,e - (p + s),text,true);
	}else if(word.size() != 0){
	    char[] re = new char[word.size()];
	    for(int g = 0;g < word.size();g++){
		re[g] = word.getAt(g);
	    }
	    w.end = s + i;
	    w.word = new String(re);
	    coloring(w);
	    word.clear();
	}
    }

    private void coloring(Word w){
	init();
	int len = w.end - w.start;
	// Words longer than 19 characters have no row in the table and are left as they are.
	if(len > 19)return;

	boolean equ = false;
	for(int i = 0;i < colorText[len].length;i++){
	    // The comparison is case sensitive and the table is lower case, so "BODY" stays plain.
	    // Words match wherever they stand, not only after '<'.
	    if(colorText[len][i].equals(w.word))equ = true;
	}
	if( equ){
	    document.setCharacterAttributes(w.start,len,javaKey,true);
	}else{
	    document.setCharacterAttributes(w.start,len,normal,true);
	}
    }

    private void coloringComment(){
	int now = 0;
	// The list is rebuilt on each pass, so spans from earlier text do not linger.
	commentDatabase = new Vector();
	String text = TextBuffer.replace(tp.getText(),"\r","");
	int start = 0;
	int end = 0;
	now = -1;
	while((start = text.indexOf("<!",now + 1)) != -1){
	    now = start;
	    // A comment ends at the first '>' after "<!", and an unterminated "<!" stops the scan.
	    // With "<!x>y", start is 0, '>' is at 3 and end becomes 4.
	    end = text.indexOf(">",now + 1);
	    if(end == -1)break;
	    now = end;
	    end += 1;
	    Comment c = new Comment(start,end);
	    document.setCharacterAttributes(start,end - start,comment,true);
	    commentDatabase.add(c);
	}	
    }

    class Word{
	public int start = 0;
	public int end = 0;
	public String word = new String();

	public String toString(){
	    StringBuffer result = new StringBuffer();
	    result.append("Start AT:");
	    result.append(start);
	    result.append(" / END AT:");
	    result.append(end);
	    result.append(" / WORD:\"");
	    result.append(word);
	    result.append("\"");
	    return result.toString();
	}
    }

    private static void init(){
	if(inited)return;

	Vector[] words = new Vector[20];
	for(int i = 0;i < colorText.length;i++){
	    words[i] = new Vector();
	}

	/*
	 * HTML コマンド(全部小文字で登録)
	 */
	String[] c = {
		"a","address", "applet","area",
		"b","base","basefont","bgsound","big","blink", "blockquote","body","br",
		"caption", "center", "cite","code",
		"dd","dfn","dir","div","dl","dt",
		"em","embed",
		"font","frame","frameset",
		"h1","h2","h3","h4","h5","h6","head","hr","html",
		"i","iframe","img","input",
		"kbd",
		"li", "link",
		"map","marquee","menu","multicol",
		"nobr","noembed","noframes",
		"object","ol","option",
		"p","param","plaintext", "pre",
		"rp", "rt", "ruby",
		"s","samp", "script", "select", "small", "spacer", "span","strong","style", "sub", "sup",
		"table","td","textarea","th","title","tr","tt",
		"u","ul",
		"vbr",
		"xmp",
		"meta"
		    };
    
	for(int h = 0;h < c.length;h++){
	    words[c[h].length()].add(c[h]);
	}
	for(int g = 0;g < words.length;g++){
	    colorText[g] = new String[words[g].size()];
	    for(int i = 0;i < words[g].size();i++){
		colorText[g][i] = (String)words[g].get(i);
	    }
	}
	inited = true;
    }
    public static void reset(){
	// The table is rebuilt on the next coloring call.
	inited = false;
    }

    class Comment{
	private int start = 0;
	private int end = 0;
	
	public Comment(int start,int end){
	    this.start = start;
	    this.end = end;
	}

	public void setStart(int s){
	    start = s;
	}
	public void setEnd(int e){
	    end = e;
	}
	public boolean isCommentArea(int n){
	    if(start <= n && end >= n){
		return true;
	    }
	    return false;
	}
	/**
	 * Returns true when s or e lies within start..end, ends included. A range that encloses a
	 * comment with neither end inside it gives false.
	 */
	public boolean isCommentArea(int s,int e){
	    if(start <= s && end >= s){
		return true;
	    }
	    if(start <= e && end >= e){
		return true;
	    }
	    if(start >= s && end <= s){
		return true;
	    }
	    if(start >= e && end <= e){
		return true;
	    }
	    return false;
	}

	public String toString(){
	    StringBuffer result = new StringBuffer();

	    result.append("COMMENT START:");
	    result.append(start);
	    result.append("/END:");
	    result.append(end);
	    
	    return result.toString();
	}
    }
}
