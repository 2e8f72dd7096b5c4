/*
 * Callback interface that receives an UpdateEvent through its single update method.
 */
package jp.quadevex.gtibuilder.main;

import java.util.EventListener;

public interface UpdateListener extends EventListener {
  public void update(UpdateEvent e);
}
