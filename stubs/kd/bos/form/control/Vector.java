// Stand-in for the host platform: a vector (icon) control, made by plugins for keys created at run time.
package kd.bos.form.control;

public class Vector extends Control {
}
