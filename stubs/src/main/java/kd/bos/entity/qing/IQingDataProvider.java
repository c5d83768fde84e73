/* Stand-in for the host platform's analysis data provider: pages of rows for the analysis view. */
package kd.bos.entity.qing;

public interface IQingDataProvider {
    QingData getData(String qingPageId, int start, int limit);
}
