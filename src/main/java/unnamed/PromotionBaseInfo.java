package unnamed;

import java.util.Arrays;

/**
 * Plain holder for one promotion entry that PromotionLoader fills from a JSON item; each field
 * takes the string stored under a short key such as bgimg, opimgs or gpurl.
 */
public final class PromotionBaseInfo {
    /**
     * Background image string, read from the bgimg key.
     */
    public String bgImage;
    /** 头像logo图片列表 */
    public String[] opImages;
    /** 更新时间 */
    public String time;
    /** 应用名称 */
    public String name;
    /** 应用一级分类 */
    public String firstClass;
    /** 应用二级分类 */
    public String secondClass;
    /** 长文 */
    public String longDesc;
    /** 短文 */
    public String shortDesc;
    /** 点击跳转url */
    public String url;
    /** 点击跳转gp url */
    public String gpUrl;
    /** 点击跳转apk url */
    public String apkUrl;
    /**
     * Entry type string; in PromotionLoader's hwea filter, "0" and "1" are checked by different
     * rules.
     */
    public String type;
    public String packageName;

    @Override
    public final String toString() {
        // Fields are labelled with their JSON key names, and packageName is left out.
        return "PromotionBaseInfo{" +
                "name='" + name + '\'' +
                ", bgimg='" + bgImage + '\'' +
                ", opimgs=" + Arrays.toString(opImages) +
                ", time='" + time + '\'' +
                ", fcls='" + firstClass + '\'' +
                ", scls='" + secondClass + '\'' +
                ", ldes='" + longDesc + '\'' +
                ", sdes='" + shortDesc + '\'' +
                ", url='" + url + '\'' +
                ", gpurl='" + gpUrl + '\'' +
                ", apkurl='" + apkUrl + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
