/*
 * Extends the name-change event with a package string that listeners read back through getPackage.
 */
package jp.quadevex.gtibuilder.project;

public class EditorUpdataEvent extends NameUpdataEvent{
	private String pack	= null;

	public EditorUpdataEvent(Object parent,String name,String pack){
		super(parent,name);
		this.pack	= pack;
	}
	public String getPackage(){
		return pack;
	}
}
