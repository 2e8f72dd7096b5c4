/*
 * Keeps key-value pairs in insertion order as a list of Content entries, searched linearly by key
 * or by value. Pairs load from "key=value" lines and are written back by getData, which emits only
 * String values. add refuses a key that already has a non-null value, and change edits only such
 * keys.
 */
package jp.quadevex.gtibuilder.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * キーと値の組を保持するテーブル
 */
public class StringArray implements Serializable {
	
	/**
	 * Selectors for the kind argument of remove and Content.isMatch; any other number matches
	 * nothing.
	 */
	public static final int KEY = 1;
	public static final int CONTENT = 2;
	
	protected List array = null;
	private boolean internationally = false;
	
	/**
	 * InputStreamから「キー=値」の行をロードする
	 **/
	public StringArray(InputStream	in) {
		// Each line is split at its first '=' with both sides trimmed, so " a = b=c " gives key
		// "a" and value "b=c". Lines without '=' are skipped, a repeated key keeps its first
		// value, and on a read error the pairs read so far stay.
		array = new Vector();
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String p = new String();
		try{
			while((p = br.readLine()) != null) {
				int index = p.indexOf("=");
				if(index != -1) {
					String k = p.substring(0,index).trim();
					String c = p.substring(index+1,p.length()).trim();
					this.add(k,c);
				}
			}
		}catch(IOException e) {
			ErrorDialog.showError(e);
		}
	}
	
	public StringArray() {
		array = new Vector();
	}
	
	/**
	 * A key stored with a null value counts as absent here, so add appends a second entry under
	 * that key, while lookups still return the first.
	 */
	public boolean add(String key,Object content) {
		if(this.getContent(key) == null) {
			Content c =  new Content(key,content);
			array.add(c);
			return true;
		}
		return false;
	}
	
	public boolean change(String key,Object content) {
		if(this.getContent(key) == null) {
			return false;
		}
		getContentObject(key,KEY).setContent(content);
		return true;
	}
	
	/**
	 * Removes the first entry that matches by key or value; when none matches, remove(null) finds
	 * nothing because the list holds only Content objects, and false is returned.
	 */
	public boolean remove(String s,int kind) {
		Content c = this.getContentObject(s,kind);
		return array.remove(c);
	}
	
	public String[] getKeys() {
		Content[] c = getContentObjects();
		String[] str = new String[c.length];
		for(int i = 0,l = c.length ; l > i ; i++) {
			str[i] = c[i].getKey();
		}
		return str;
	}
	
	public int size() {
		return array.size();
	}
	
	public Object getContent(String s) {
		Content c = getContentObject(s,KEY);
		if(c == null) return null;
		return c.getContent();
	}
	
	
	private Content	getContentObject(String s,int kind) {
		Content[] c = getContentObjects();
		Content r = null;
		for(int i = 0, l = this.array.size();l > i;i++) {
			if(c[i].isMatch(s,kind)) {
				r = c[i];
				break;
			}
		}
		return r;
	}
	
	private Content[] getContentObjects() {
		Content[] c = new Content[array.size()];
		for(int i = 0,l = array.size();l > i;i++) {
			c[i] = (Content)array.get(i);
		}
		return c;
	}
	
	
	/**
	 * Non-String values are left out, and the bytes use the platform default charset.
	 */
	public byte[]	getData() {
		Content[] c = getContentObjects();
		
		StringBuffer sb = new StringBuffer();
		
		for(int i=0;i<c.length;i++){
			if(c[i].getContent() instanceof String) {
				sb.append(c[i].getKey());
				sb.append("=");
				sb.append(c[i].getContent());
				sb.append("\n");
			}
		}
		
		return sb.toString().getBytes();
	}
	
	/**
	 * Appends the other table's entries as the same Content objects without checking for duplicate
	 * keys, so a value set on a shared entry shows in both tables.
	 */
	public void copyArray(StringArray sA) {
		for(int i=0;i<sA.array.size();i++) {
			this.array.add(sA.array.get(i));
		}
	}
	
	/**
	 * 中身
	 */
	class Content implements Serializable {
		
		/**
		 * キーワード
		 */
		private String key;
		
		/**
		 * 値
		 */
		private Object content;
		
		public Content(String k,Object c) {
			this.key = k;
			this.content = c;
		}
		
		public boolean isMatchKey(String k) {
			if(this.key.equals(k)) {
				return true;
			}
			return false;
		}
		
		public boolean isMatchContent(Object o) {
			if(this.content != null && this.content.equals(o)) {
				return true;
			}
			return false;
		}
		
		public boolean isMatch(Object o,int kind) {
			if(kind == KEY) {
				return this.isMatchKey((String)o);
			} else if (kind == CONTENT) {
				return this.isMatchContent(o);
			} else {
				return false;
			}
		}
		
		public String getKey() {
			return key;
		}
		
		public Object getContent() {
			
			return content;
		}
		
		
		public void setContent(Object content) {
			this.content = content;
		}
		
	}
	
}
