/* Stand-in for the host platform's tree list view: a list with a tree of groups. */
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;

public interface ITreeListView {

    ITreeModel getTreeModel();
}
