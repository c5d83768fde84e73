/* Stand-in for the host platform's standard tree-list plugin (a tree list of base data). */
package kd.bos.list.plugin;

public class StandardTreeListPlugin extends AbstractTreeListPlugin {
}
