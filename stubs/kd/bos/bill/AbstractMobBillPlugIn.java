// Stand-in for the host platform: the base of mobile bill form plugins; its events do nothing here.
package kd.bos.bill;

import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractMobBillPlugIn extends AbstractFormPlugin {

    public void contextMenuClick(ContextMenuClickEvent e) {
    }
}
