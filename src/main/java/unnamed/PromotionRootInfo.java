/*
 * Result of one promotion parse: the server log id, the md5 from the JSON body, and the entries
 * that passed filtering.
 */
package unnamed;

import java.util.List;

public final class PromotionRootInfo {
    /** 接口返回log数据 */
    private String logId;
    /**
     * Within this class, the md5 is read only by toString.
     */
    private String md5;
    /** 数据info列表 */
    public List<PromotionBaseInfo> dataList;

    public PromotionRootInfo() {
    }

    public PromotionRootInfo(String logId, String md5, List<PromotionBaseInfo> dataInfoList) {
        this.logId = logId;
        this.md5 = md5;
        this.dataList = dataInfoList;
    }

    @Override
    public final String toString() {
        return "PromotionRootInfo{" +
                "logId='" + logId + '\'' +
                ", md5='" + md5 + '\'' +
                ", dataInfo=" + dataList +
                '}';
    }
}
