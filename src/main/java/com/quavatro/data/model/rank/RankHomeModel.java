/*
 * Ranking home entry holding sub-categories, portrait strings, a url, and a type that separates
 * ordinary rankings from invite rankings.
 */
package com.quavatro.data.model.rank;

import java.util.List;

/**
 * <b>功能描述：</b>直播排行榜总数实体 <br />
 */
public class RankHomeModel {

    public int id;
    public String name;
    /** 房间默认图片 */
    public int ResourceID;
    public List<RankChidModel> childs;
    public List<String> portraits;
    public String url;

    /** 0 == 排行 1 == 邀请排行 */
    public int type;
}
