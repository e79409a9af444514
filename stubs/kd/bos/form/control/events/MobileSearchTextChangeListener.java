// Stand-in for the host platform: listens to searches in a mobile search box.
package kd.bos.form.control.events;

public interface MobileSearchTextChangeListener {

    void click(MobileSearchTextChangeEvent evt);
}
