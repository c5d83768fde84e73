/* Stand-in for the host platform's base of tree-list plugins: the tree of the list. */
package kd.bos.list.plugin;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.ITreeListView;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {

    public ITreeListView getTreeListView() {
        return (ITreeListView) getView();
    }

    public void refreshNode(RefreshNodeEvent e) {
    }
}
