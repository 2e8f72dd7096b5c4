/*
 * AWT event with the given source and event id 0, carrying only a new name.
 */
package jp.quadevex.gtibuilder.project;

import java.awt.AWTEvent;

public class NameUpdataEvent extends AWTEvent{
	private String name;
	public NameUpdataEvent(Object parent,String name){
		super(parent,0);
		this.name	= name;
	}
	public String getNewName(){
		return name;
	}
}
