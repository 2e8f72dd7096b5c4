package jp.quadevex.gtibuilder.util;

import java.util.List;
import java.util.Vector;

/**
 * テキストバッファ、しちょっとした文字列やデータを処理する。
 */

public class TextBuffer{
	
	private TextBuffer() {
	}
	
	
	/*
	 * strのtokenで区切られたtextを抽出する。
	 */
	public static String[] cutString(String text,String token) {
		
		if(text == null || text.equals("")) return new String[0];
		
		int[] s = searchTextAll(text,token);
		
		List list= new Vector();
		
		//多分前から普通に取っていく
		
		int preIndex = 0;
		
		
		for(int i=0;i<s.length;i++) {
			int index = s[i];
			// A match that overlaps the token before it is no token: "a---b" with "--" gives
			// "a" and "-b".
			if(index < preIndex) continue;
			
			String r1 = text.substring(preIndex,index);
			
			
			list.add(r1);
			
			preIndex = index + token.length();
			
		}
		
		list.add(text.substring(preIndex,text.length()));
		
		String[] result= new String[list.size()];
		
		for(int i=0;i<list.size();i++) {
			result[i] = (String)list.get(i);
		}
		return result;
	}
	
	
	
	/**
	 * Returns every start index of param, moving one character past each hit, so overlapping
	 * matches are all listed. For example, "aaa" with "aa" gives {0,1}. An empty param is found
	 * nowhere.
	 */
	public static int[] searchTextAll(String text,String param) {
		
		if(text == null || text.equals("") || param.equals("")) return new int[0];
		
		List list = new Vector();
		
		int from = 0;
		int index = 0;
		
		while((index = text.indexOf(param,from)) != -1) {
			list.add(new Integer(index));
			from = ++index;
		}
		
		int[] result = new int[list.size()];
		
		for(int i=0;i<list.size();i++) {
			result[i] = ((Integer)list.get(i)).intValue();
		}
		return result;
		
	}
	
	public static String replace(String text,String param,String newP) {
		if(text == null) return "";
		
		int[] s = searchTextAll(text,param);
		String result = text;
		
		// A match that overlaps the one kept before it is skipped, so "aaa" with "aa" gives one
		// replacement.
		boolean[] skip = new boolean[s.length];
		for(int i=1,last=0;i<s.length;i++) {
			if(s[i] < s[last] + param.length()) skip[i] = true; else last = i;
		}
		
		// Works from the last match backwards, so earlier indexes stay valid while the length
		// changes.
		for(int i=s.length - 1;i>-1;i--) {
			if(skip[i]) continue;
			result = replace(result,s[i],s[i]+param.length(),newP);
		}
		
		return result;
	}
	
	
	/**
	 * Replaces the characters from a up to but not including b with s.
	 */
	public static String replace(String msg,int a,int b,String s) {
		return msg.substring(0,a) + s + msg.substring(b);
	}
	
	
}
