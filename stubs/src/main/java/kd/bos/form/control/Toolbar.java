/* Stand-in for the host platform's toolbar control: item clicks. */
package kd.bos.form.control;

public class Toolbar extends Control {
}
