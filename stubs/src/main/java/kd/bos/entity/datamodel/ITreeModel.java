/* Stand-in for the host platform's tree model of a tree list: the filters on its tree nodes. */
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.orm.query.QFilter;

public interface ITreeModel {

    List<QFilter> getTreeFilter();
}
