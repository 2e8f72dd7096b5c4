/*
 * Event that carries a source plus an optional type object; the type stays null when the
 * source-only constructor is used.
 */
package jp.quadevex.gtibuilder.main;

import java.util.EventObject;

public class UpdateEvent extends EventObject {
  Object type = null;
  public UpdateEvent(Object object,Object type){
    super( object );
    this.type = type;
  }
  public UpdateEvent(Object object){
    super( object );
  }
  public Object getType(){
    return type;
  }
}
