/* Stand-in for the host platform's bill data model. */
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {

    Object getPKValue();

    /** Loads stored bill PK into the model. */
    void load(Object pk);
}
